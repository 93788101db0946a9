/*
 * Robolectric tests that drive the whole app through launchApp. They cover the start route, the
 * update dialog from an /update response, deep links and their profile, the Back key with its
 * repeat guard, lifecycle and memory callbacks, and route paths. Several tests pass a request path
 * paired with a JSON body to launchApp, then wait with await or settle before asserting on the
 * activity, its nav controller or the shown dialogs.
 */
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.solsanor.iptv.R
import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import androidx.lifecycle.ViewModelProvider
import core.StateManager
import livetv.ScreenState
import model.Vod
import navigation.NavRoute
import navigation.path
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import profile.CurrentProfile
import profile.Profile
import profile.ProfileResolver

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startShowsStartThenLoginWhenSignedOut() {
        val activity = launchApp("/account" to """{"signedIn":false}""").get()
        // 28 is the number of NavRoute subtypes, so adding a route changes it.
        assertEquals(28, activity.getNavHostFragment().navController.graph.count())
        assertEquals("start", activity.getNavHostFragment().navController.graph.startDestinationRoute)
        // An account response with signedIn false sends the app from start on to login.
        await { activity.destination == "login" }
    }

    /**
     * Launches with the given /update body and returns the latest dialog once one is shown.
     */
    private fun updateDialog(descriptor: String): AlertDialog {
        launchApp("/update" to descriptor)
        await { ShadowDialog.getLatestDialog() != null }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun newerVersionOffersTheUpdateAndOkDownloadsIt() {
        // Version 2 is newer than version 1, which sameVersionShowsNothing treats as current. OK
        // queues a DownloadManager request for the url and closes the dialog.
        val dialog = updateDialog("""{"version":2,"changelog":"Faster zapping","url":"http://localhost/app.apk"}""")
        assertEquals("Changelog:\nFaster zapping", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val downloads = shadowOf(dialog.context.getSystemService(DownloadManager::class.java))
        assertEquals(Uri.parse("http://localhost/app.apk"), shadowOf(downloads.getRequest(0)).uri)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun updateWithoutChangelogShowsTheMessageAndLaterCloses() {
        // Without a changelog, the message falls back to update_message; Later closes the dialog
        // and queues no download.
        val dialog = updateDialog("""{"version":5,"url":"http://localhost/app.apk"}""")
        assertEquals(dialog.context.getString(R.string.update_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        await { !dialog.isShowing }
        assertEquals(0, shadowOf(dialog.context.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun sameVersionShowsNothing() {
        launchApp("/update" to """{"version":1,"url":"http://localhost/app.apk"}""")
        // The dialog must still be absent after settle.
        settle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun deepLinksOpenTheVodAndSetTheProfile() {
        // The profile must be registered before launch for profileUUID=kid to resolve.
        get<ProfileResolver>().addProfile(Profile("kid", "Kid"))
        val controller = launchApp(intent = Intent(Intent.ACTION_VIEW, Uri.parse("iptv://open?type=movie&movieId=7&profileUUID=kid")))
        val activity = controller.get()
        // type=movie with movieId=7 opens VodDetails as Movies, with vodId 7 and withPlayback
        // true.
        await { activity.destination == path<NavRoute.VodDetails>() }
        assertEquals("kid", CurrentProfile.profile?.uuid)
        fun args() = activity.getNavHostFragment().navController.currentBackStackEntry!!.arguments!!
        assertEquals(listOf(Vod.Type.Movies, 7L, true), listOf(args().getSerializable("type"), args().getLong("vodId"), args().getBoolean("withPlayback")))

        // A new intent reaches the same activity: episodeId 42 opens series details, and a link
        // without profileUUID clears the profile.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("iptv://open?type=series&episodeId=42")))
        await { args().getLong("vodId") == 42L }
        assertEquals(Vod.Type.Series, args().getSerializable("type"))
        assertNull(CurrentProfile.profile)

        // An unknown type changes nothing. The arguments still hold 42, and only the two earlier
        // links put VodDetails on the back stack.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("iptv://open?type=music&movieId=1")))
        settle()
        assertEquals(42L, args().getLong("vodId"))
        assertEquals(2, activity.getNavHostFragment().navController.currentBackStack.value.count { it.destination.route == path<NavRoute.VodDetails>() })
    }

    @Test
    fun backReachesTheLiveHomeAndRepeatsOfTheLastKeyAreSwallowed() {
        fill()
        val activity = launchApp().get()
        activity.open(NavRoute.LiveHome)
        val model = ViewModelProvider(activity.getNavHostFragment().navController.getBackStackEntry("live_home"))[LiveTvViewModel::class.java]
        model.screenState.value = ScreenState.ChannelsGrid
        // Presetting lastKeyCode marks the next Back as a repeat. Its key-down is consumed without
        // changing the screen, and its key-up is consumed and clears the mark. Only a fresh key-up
        // moves ChannelsGrid to None.
        activity.lastKeyCode = KeyEvent.KEYCODE_BACK
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(ScreenState.ChannelsGrid, model.screenState.value)
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertNull(activity.lastKeyCode)
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertEquals(ScreenState.None, model.screenState.value)
    }

    @Test
    fun pauseAndResumeReachTheStateManagerAndLowMemoryClearsGlide() {
        val controller = launchApp()
        val state = get<StateManager>()
        assertTrue(state.inForeground)
        controller.pause()
        assertFalse(state.inForeground)
        controller.resume()
        assertTrue(state.inForeground)
        val pool = Glide.get(controller.get()).bitmapPool
        // Each callback must empty Glide's bitmap pool, so a bitmap put in before is not handed
        // back after.
        for (release in listOf<() -> Unit>({ controller.get().onLowMemory() }, { controller.get().onTrimMemory(80) })) {
            val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
            pool.put(bitmap)
            release()
            assertNotSame(bitmap, pool.get(8, 8, Bitmap.Config.ARGB_8888))
        }
    }

    @Test
    fun routePathsFillTheirValuesAndDropNullArguments() {
        // A null profileId removes its pair and the trailing &, A & B is URI-encoded, and a null
        // profileUUID removes its pair along with its &.
        assertEquals("live_player?resumeLatestChannel=false&channelId=3&categoryId=2", NavRoute.LivePlayer(false, 3, 2, null).path())
        assertEquals("titled_page/A%20%26%20B", NavRoute.TitledPage("A & B").path())
        assertEquals("profile_editor/edit?dialog=true", NavRoute.ProfileEditor("edit", null, true).path())
    }
}

/*
 * Robolectric tests of the group editor dialog on the groups that fill seeds. They cover adding
 * channels to a custom group or Favorites, renaming and how live TV sees the new name, and playing
 * a channel with or without live TV open below.
 */
import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.solsanor.iptv.R
import com.solsanor.iptv.scenes.live_tv.fragments.GroupDetailsFragment
import domain.Section
import livetv.ScreenState
import navigation.NavRoute
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GroupTest {
    /**
     * Runs once per test, since JUnit creates a new instance for each.
     */
    private val resolver = fill()

    /**
     * With withLiveTv, a LivePlayer for channel 1 in category 1 lies under the editor, which the
     * play test relies on.
     */
    private fun editor(groupId: Long, withLiveTv: Boolean = true) = launchApp().get().apply {
        if (withLiveTv) open(NavRoute.LivePlayer(false, 1, 1, null))
        open(NavRoute.GroupEditor(groupId))
    }

    /**
     * Waits for the name, then clicks the child at its text index, assuming the children appear in
     * text order.
     */
    private fun GroupDetailsFragment.click(list: ViewGroup, name: String) {
        await { name in texts(list) }
        list.getChildAt(texts(list).indexOf(name)).performClick()
    }

    @Test
    fun addingChannelsStoresThemInTheGroupOrTheFavorites() {
        val activity = editor(10)
        val fragment = activity.fragment as GroupDetailsFragment
        fragment.click(fragment.binding!!.otherChannels, "Foot")
        await { texts(fragment.binding!!.channels) == listOf("FR: Info HD", "Foot") }
        // Group 10 held channel 1, so adding Foot, channel 3, gives {1, 3}.
        assertEquals(setOf(1L, 3L), resolver.getGroup(10)!!.channelIds)

        val favorites = editor(11).fragment as GroupDetailsFragment
        favorites.click(favorites.binding!!.otherChannels, "Meteo")
        // Group 11, Favorites, takes channel 2 the same way.
        await { resolver.getGroup(11)!!.channelIds == setOf(2L) }
    }

    private fun rename(fragment: GroupDetailsFragment, name: String) {
        fragment.binding!!.rename.performClick()
        await { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.input)!!.setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun renamingStoresTheNameAndTellsLiveTv() {
        val activity = editor(10)
        val fragment = activity.fragment as GroupDetailsFragment
        rename(fragment, "Kids")
        await { fragment.groupStateFlow.value?.name == "Kids" && fragment.binding!!.name.text == "Kids" }
        assertEquals("Kids", resolver.getGroup(10)!!.name)
        // Live TV's first section follows the new name.
        await { activity.liveTv.sections.value.first() == Section(10, "Kids") }

        // Group 99 does not exist, so renaming it stores nothing and both names stay as they were.
        val missing = editor(99).fragment as GroupDetailsFragment
        rename(missing, "Nothing")
        settle()
        assertEquals(listOf("Kids", "Favorites"), resolver.groups.map { it.name })
    }

    @Test
    fun playingAChannelUsesTheOpenLiveTvOrOpensIt() {
        val activity = editor(10)
        val fragment = activity.fragment as GroupDetailsFragment
        fragment.click(fragment.binding!!.channels, "FR: Info HD")
        await { activity.destination == path<NavRoute.LivePlayer>() }
        // With live TV open, the click returns to it, shows Details and selects the first channel.
        assertEquals(ScreenState.Details, activity.liveTv.screenState.value)
        assertEquals(resolver.getItems()[0], activity.liveTv.selectedChannel.value)

        val other = editor(10, withLiveTv = false)
        (other.fragment as GroupDetailsFragment).apply { click(binding!!.channels, "FR: Info HD") }
        await { other.destination == path<NavRoute.LivePlayer>() }
        val args = other.getNavHostFragment().navController.currentBackStackEntry!!.arguments!!
        // Without live TV, the click opens LivePlayer with channel 1 and category 1 as arguments.
        assertEquals(listOf(1L, 1L), listOf(args.getLong("channelId"), args.getLong("categoryId")))
    }
}

/*
 * Robolectric tests for the sync upload workers and the carousel layout. The worker test seeds
 * channels, groups, a playlist preference and a player state. It then points AppConfig at a fresh
 * StubServer, runs each worker and reads back the JSON each one posted; stopping the server at the
 * end checks the retry result. The carousel test checks the layout's single child, its zero
 * measured size, its unclipped children and its inspector tag.
 */
import android.view.View
import org.robolectric.RuntimeEnvironment
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.ui.layout.CarouselLayout
import com.solsanor.iptv.R
import com.solsanor.iptv.utils.work.UploadGroupsWorker
import com.solsanor.iptv.utils.work.UploadPlaybackWorker
import com.solsanor.iptv.utils.work.UploadPlaylistWorker
import core.AppConfig
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import playback.ContentType
import playback.Player
import settings.SettingsHelper
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    /**
     * Calls doWork directly on a worker built for the application context, so WorkManager
     * scheduling and constraints never apply and the Result comes back at once.
     */
    private fun run(worker: Class<out CoroutineWorker>) =
        runBlocking { TestListenableWorkerBuilder.from(RuntimeEnvironment.getApplication(), worker).build().doWork() }

    @Test
    fun workersUploadGroupsPlaybackAndPlaylistOrRetry() {
        fill()
        // commit writes synchronously, so the playlist worker below already sees the value.
        get<SettingsHelper>().preferences.shared.edit().putString("playlist", "http://provider/list.m3u").commit()
        get<Player>().state.value = get<Player>().state.value.copy(url = "http://vod/1", contentType = ContentType.Movies, itemId = 1, position = 60)
        val server = StubServer()
        // A new server on a free port, not TestApp's shared one; the workers post to it, and it
        // keeps each body under its request path.
        get<AppConfig>().serverAddress = server.address
        for (worker in listOf(UploadGroupsWorker::class.java, UploadPlaybackWorker::class.java, UploadPlaylistWorker::class.java)) {
            assertEquals(ListenableWorker.Result.success(), run(worker))
        }
        val groups = JSONArray(server.stored["/sync/groups"])
        // The order follows the list given in fill: Mine, then Favorites.
        assertEquals(listOf("Mine", "Favorites"), (0 until groups.length()).map { groups.getJSONObject(it).getString("name") })
        assertEquals("[1]", groups.getJSONObject(0).getJSONArray("channels").toString())
        assertEquals("Movies 60", JSONObject(server.stored["/sync/playback"]!!).let { it.getString("contentType") + " " + it.getLong("position") })
        assertEquals("http://provider/list.m3u", JSONObject(server.stored["/sync/playlist"]!!).getString("playlist"))

        server.stop()
        // With the server stopped the upload cannot complete, and the worker must ask for a retry
        // rather than report failure.
        assertEquals(ListenableWorker.Result.retry(), run(UploadGroupsWorker::class.java))
    }

    @Test
    fun carouselHoldsOneHiddenZeroSizedCard() {
        val carousel = CarouselLayout(RuntimeEnvironment.getApplication())
        assertEquals(listOf(carousel.getChildAt(0)), carousel.slots)
        assertEquals(carousel.slots, carousel.items)
        carousel.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        // An exact 500 by 500 spec still measures 0 by 0.
        assertEquals(listOf(0, 0), listOf(carousel.measuredWidth, carousel.measuredHeight))
        assertFalse(carousel.clipChildren)
        assertEquals(true, carousel.getTag(R.id.hide_in_inspector_tag))
    }
}

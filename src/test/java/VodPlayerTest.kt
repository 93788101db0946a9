/*
 * Robolectric tests that the VOD player fragment plays the chosen film or episode and fills in its
 * titles. Each test seeds CatalogResolver first. Then play registers the url, launches the app,
 * opens a VodPlayer route and waits until the session plays that url and the title is not blank.
 */
import catalog.CatalogItem
import catalog.CatalogResolver
import com.solsanor.iptv.scenes.vod_player.VodPlayerFragment
import fr.nextv.domain.entities.Episode
import fr.nextv.domain.entities.Movie
import model.Vod
import navigation.NavRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import playback.ContentType
import playback.Player

@RunWith(RobolectricTestRunner::class)
class VodPlayerTest {
    private fun play(route: NavRoute, url: String): VodPlayerFragment {
        playable(url)
        val activity = launchApp().get()
        activity.open(route)
        val fragment = activity.fragment as VodPlayerFragment
        // Waits on both conditions, since playback and the title can finish at different times.
        await { playing(get<Player>().session, url) && fragment.binding!!.titleText.text.isNotBlank() }
        return fragment
    }

    @Test
    fun filmPlaysWithItsPositionAndTitle() {
        get<CatalogResolver>().apply {
            items[100] = CatalogItem(100, "UK: The Film")
            movies[100] = Movie(100, "http://vod/100", 5000)
        }
        val fragment = play(NavRoute.VodPlayer(100, Vod.Type.Movies), "http://vod/100")
        val binding = fragment.binding!!
        // The catalog title "UK: The Film" shows as "The Film", while the list checked next keeps
        // the full title.
        assertEquals(listOf("The Film", "", "Movies"), listOf(binding.titleText, binding.subtitleText, binding.stateText).map { it.text.toString() })
        assertEquals(listOf("UK: The Film"), fragment.adapter.currentList.map { it.title })
        val state = get<Player>().state.value
        assertEquals(listOf<Any?>(ContentType.Movies, 100L, 5000L), listOf(state.contentType, state.itemId, state.position))
        // The 5000 given to Movie comes back as the state's position, and the session has been
        // moved to at least that point.
        assertTrue(get<Player>().session.currentPosition >= 5000)
    }

    @Test
    fun episodePlaysAsSeriesWithSeasonAndEpisode() {
        get<CatalogResolver>().apply {
            items[200] = CatalogItem(200, "Show")
            episodes[202] = Episode(202, 200, 1, 2, "Pilot", "http://vod/202")
            episodes[201] = Episode(201, 200, 1, 1, "Intro", "http://vod/201")
        }
        val fragment = play(NavRoute.VodPlayer(202, Vod.Type.Series), "http://vod/202")
        assertEquals("Show", fragment.binding!!.titleText.text)
        assertEquals("Season 1, episode 2 - Pilot", fragment.binding!!.subtitleText.text)
        // Episode 202 was stored first, yet the list shows 201's Intro before 202's Pilot.
        assertEquals(listOf("Intro", "Pilot"), fragment.adapter.currentList.map { it.title })
        assertEquals(ContentType.Series, get<Player>().state.value.contentType)
    }
}

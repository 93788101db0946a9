/*
 * Robolectric test of the EPG dialog for channel 1. It seeds three programmes around today's local
 * midnight and checks that only today's show, sorted by start. It then moves between days with the
 * arrow keys and replays yesterday's film through the Program route and the shared Player.
 */
import android.view.KeyEvent
import android.view.ViewGroup
import com.solsanor.iptv.scenes.live_tv.fragments.EpgFragment
import com.solsanor.iptv.scenes.vod_player.VodPlayerFragment
import com.solsanor.iptv.utils.defaultZone
import fr.nextv.domain.resolvers.EpgResolver
import kotlinx.datetime.Clock
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.todayIn
import models.EpgItem
import navigation.NavRoute
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import playback.ContentType
import playback.Player
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

@RunWith(RobolectricTestRunner::class)
class EpgTest {
    @Test
    fun epgListsTheDaysProgrammesAndReplaysOne() {
        fill()
        // This is the start of today in defaultZone; the programmes sit 1 minute after it, 2
        // minutes before the next midnight, and 2 hours before it.
        val midnight = Clock.System.todayIn(defaultZone).atStartOfDayIn(defaultZone)
        val late = EpgItem("Late show", midnight + 23.hours + 58.minutes, "http://replay/late")
        val early = EpgItem("Early news", midnight + 1.minutes, "http://replay/early")
        val yesterday = EpgItem("Yesterday film", midnight - 2.hours, "http://replay/film")
        // The programmes are given out of start order, yet the grid lists today's early news
        // before the late show.
        get<EpgResolver>().source.programmes[1] = listOf(late, yesterday, early)
        playable(yesterday.url)
        val activity = launchApp().get()
        activity.open(NavRoute.ChannelEpg(1))
        val fragment = activity.fragment as EpgFragment
        val binding = fragment.binding!!
        fun day(date: LocalDate) = DateTimeFormatter.ofPattern("EEEE dd MMM").format(date)
        // The toolbar title is the channel's name, and its subtitle is the selected date as EEEE
        // dd MMM.
        await { binding.toolbar.title == "FR: Info HD" && texts(binding.epgGrid).size == 2 }
        assertEquals(day(LocalDate.now()), binding.toolbar.subtitle)
        assertEquals(listOf("00:01 Early news", "23:58 Late show"), texts(binding.epgGrid))
        // The late show has not started: no catch-up, so it is not marked
        assertEquals(listOf(true, false), (0..1).map { binding.epgGrid.getChildAt(it).isActivated })

        // Only key-down events are sent, which is enough for the date to change: left shows
        // yesterday, right shows today, and left shows yesterday again.
        fragment.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        await { texts(binding.epgGrid) == listOf("22:00 Yesterday film") }
        assertEquals(day(LocalDate.now().minusDays(1)), binding.toolbar.subtitle)
        fragment.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        await { texts(binding.epgGrid).size == 2 }
        fragment.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        await { texts(binding.epgGrid).size == 1 }

        (binding.epgGrid as ViewGroup).getChildAt(0).performClick()
        // Clicking the film opens the Program route. Its channel id and programme sit in the EPG
        // entry's saved state under channel_id and epg.
        await { activity.destination == "program" }
        val entry = activity.getNavHostFragment().navController.previousBackStackEntry!!.savedStateHandle
        assertEquals(listOf<Any?>(1L, yesterday), listOf(entry.get<Long>("channel_id"), entry.get<EpgItem>("epg")))
        val player = activity.fragment as VodPlayerFragment
        await { player.binding?.subtitleText?.text == "FR: Info HD" }
        assertEquals("Yesterday film", player.binding!!.titleText.text)
        val state = get<Player>().state.value
        // A replay is published with no item id and no start position.
        assertEquals(listOf<Any?>(yesterday.url, ContentType.Replay, null, null), listOf(state.url, state.contentType, state.itemId, state.position))
        await { playing(get<Player>().session, yesterday.url) }
    }
}

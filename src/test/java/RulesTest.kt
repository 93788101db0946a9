/*
 * Plain unit tests of title formatting and of EpgHelper.isAvailable.
 */
import fr.nextv.domain.entities.Channel
import formatting.formatTitle
import helpers.EpgHelper
import kotlinx.datetime.Clock
import models.EpgItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import kotlin.time.Duration.Companion.hours

class RulesTest {
    @Test
    fun titlesLoseTheCountryPrefixAndTheQualityOnlyWhenAsked() {
        // The country prefix is removed either way, and the HD suffix only when asked; a leading
        // HD stays, and null stays null.
        assertEquals("Info", formatTitle("FR: Info HD", true))
        assertEquals("Info HD", formatTitle("|FR| Info HD", false))
        assertEquals("HD Stars", formatTitle("HD Stars", true))
        assertNull(formatTitle(null as String?, true))
    }

    @Test
    fun programmesReplayOnlyWithinTheCatchUpDaysBeforeNow() {
        val now = Clock.System.now()
        val channel = Channel(1, "Info", 1, "http://tv/1", catchupDays = 2)
        fun available(channel: Channel?, hoursAgo: Int) = EpgHelper.isAvailable(channel, EpgItem("News", now - hoursAgo.hours, "http://replay"))
        // With 2 catch-up days, a start 1 hour ago passes, while 1 hour ahead, 49 hours ago, zero
        // days and no channel all fail.
        assertEquals(listOf(true, false, false, false, false),
            listOf(available(channel, 1), available(channel, -1), available(channel, 49), available(channel.copy(catchupDays = 0), 1), available(null, 1)))
    }
}

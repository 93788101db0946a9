/*
 * Decides from a channel's catch-up days whether a programme can still be replayed.
 */
package helpers

import fr.nextv.domain.entities.Channel
import kotlinx.datetime.Clock
import models.EpgItem
import kotlin.time.Duration.Companion.days

object EpgHelper {
    /** Whether [item] can be replayed: it started before now, within the channel's catch-up days. */
    fun isAvailable(channel: Channel?, item: EpgItem): Boolean {
        val now = Clock.System.now()
        // Both bounds are strict: with 2 days, a start 1 hour ago passes, while one 49 hours ago
        // or in the future fails.
        return channel != null && channel.catchupDays > 0 && item.start < now && item.start > now - channel.catchupDays.days
    }
}

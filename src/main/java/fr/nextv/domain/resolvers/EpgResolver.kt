/*
 * Keeps programme lists by channel id; a channel with none gets an empty list.
 */
package fr.nextv.domain.resolvers

import models.EpgItem

class EpgResolver(val source: EpgSource = EpgSource())

/** The programmes of each channel, kept in memory. */
class EpgSource {
    val programmes = mutableMapOf<Long, List<EpgItem>>()

    fun getForChannel(channelId: Long): List<EpgItem> = programmes[channelId].orEmpty()
}

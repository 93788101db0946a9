/*
 * Collects each list of playlist items and passes it to a new ListCollector; run suspends until
 * the items flow completes.
 */
package com.solsanor.iptv.scenes.vod_player

import kotlinx.coroutines.flow.collect

class PlaybackCollector(
    private val fragment: VodPlayerFragment,
    private val model: VodPlayerViewModel
) {
    suspend fun run(): Unit = model.playlist.items.collect {
        ListCollector(fragment).run(it)
    }
}

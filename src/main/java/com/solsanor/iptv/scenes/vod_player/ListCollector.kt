/*
 * Passes each playlist update to a new ListUpdater, run inside withMain.
 */
package com.solsanor.iptv.scenes.vod_player

import com.solsanor.iptv.utils.withMain
import playback.PlaylistItem

class ListCollector(
    private val fragment: VodPlayerFragment,
) {
    suspend fun run(list: List<PlaylistItem>) = withMain { ListUpdater(fragment, list).run() }
}

/*
 * Submits the given playlist items to the fragment's adapter, with null as the second argument;
 * ListCollector calls it inside withMain.
 */
package com.solsanor.iptv.scenes.vod_player

import playback.PlaylistItem

class ListUpdater(
    private val fragment: VodPlayerFragment,
    private val items: List<PlaylistItem>
) {
    fun run() = fragment.adapter.submitList(items, null)
}

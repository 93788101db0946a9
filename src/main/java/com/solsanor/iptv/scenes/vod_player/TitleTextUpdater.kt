/*
 * Writes the title and subtitle into the fragment's binding; if the binding or either text view is
 * null, that write is skipped.
 */
package com.solsanor.iptv.scenes.vod_player

class TitleTextUpdater(
    private val fragment: VodPlayerFragment,
    private val title: String,
    private val subtitle: String?
) {
    fun run() {
        fragment.binding?.titleText?.text = title
        fragment.binding?.subtitleText?.text = subtitle
    }
}

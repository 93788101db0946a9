/*
 * Waits 100 milliseconds, then writes the title and subtitle from the pair to the fragment's views
 * inside withMain.
 */
package com.solsanor.iptv.scenes.vod_player

import com.solsanor.iptv.utils.withMain
import kotlinx.coroutines.delay

class TitleDelayUpdater(
    private val fragment: VodPlayerFragment
) {
    suspend fun run(titles: Pair<String, String?>) {
        delay(100)
        withMain { TitleTextUpdater(fragment, titles.first, titles.second).run() }
    }
}

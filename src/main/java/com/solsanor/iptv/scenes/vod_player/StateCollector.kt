/*
 * Applies one player state to the fragment by calling updatePlayerState inside withMain.
 */
package com.solsanor.iptv.scenes.vod_player

import com.solsanor.iptv.utils.withMain
import state.PlayerState

class StateCollector(
    private val fragment: VodPlayerFragment,
) {
    suspend fun run(state: PlayerState):Unit = withMain {
        updatePlayerState(state = state, fragment = fragment)
    }
}

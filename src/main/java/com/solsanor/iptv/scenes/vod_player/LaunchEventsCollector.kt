/*
 * Hands each player state that the view model emits to a new StateCollector, and suspends for as
 * long as that flow keeps emitting.
 */
package com.solsanor.iptv.scenes.vod_player

import kotlinx.coroutines.flow.collect

class LaunchEventsCollector(
    private val fragment: VodPlayerFragment,
    private val model: VodPlayerViewModel
) {
    suspend fun run() {
        model.playerState.collect { event ->
            StateCollector(fragment).run(event)
        }
    }
}

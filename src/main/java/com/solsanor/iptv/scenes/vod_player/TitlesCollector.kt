/*
 * Rebuilds the title pair whenever the catalog item, playable or episode flow emits, and shows
 * each pair through TitleDelayUpdater.
 */
package com.solsanor.iptv.scenes.vod_player

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class TitlesCollector(
    private val fragment: VodPlayerFragment,
    private val model: VodPlayerViewModel
) {
    /**
     * combine emits nothing until each of the three flows has emitted at least once.
     */
    suspend fun run(): Unit = combine(
        model.catalogItem,
        model.playable,
        model.episode
    ) { item, playable, episode ->
        TitlesCombiner(fragment).titlesOf(item, playable, episode)
    }.collect { TitleDelayUpdater(fragment).run(it) }
}

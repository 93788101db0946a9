/*
 * Decides at construction what the VOD player plays and exposes it as one-value flows, together
 * with its catalog item, its episode and its playlist. Everything is computed once in init from
 * the in-memory catalog and channel data, and nothing updates these flows later.
 */
package com.solsanor.iptv.scenes.vod_player

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import catalog.CatalogResolver
import di.injection
import fr.nextv.domain.entities.Episode
import fr.nextv.domain.entities.Movie
import fr.nextv.domain.entities.Playable
import fr.nextv.domain.entities.Replay
import fr.nextv.domain.resolvers.ChannelResolver
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import model.Vod
import models.EpgItem
import org.kodein.di.instance
import playback.Player
import playback.PlaylistItem

/**
 * What the VOD player plays: the film or episode of the route's arguments, or else the EPG
 * programme kept in [epgState] ("channel_id", "epg") as a replay.
 */
class VodPlayerViewModel(arguments: Bundle?, epgState: SavedStateHandle?, player: Player) : ViewModel() {
    class Playlist(val items: Flow<List<PlaylistItem>>)

    private val catalog: CatalogResolver by injection.instance()
    private val channels: ChannelResolver by injection.instance()

    val playable: Flow<Playable>
    val catalogItem: Flow<catalog.CatalogItem?>
    val episode: Flow<Episode?>
    val playlist: Playlist
    val playerState = player.state

    init {
        val vodId = arguments?.getLong("vodId")
        // A type other than Movies or Series, or no arguments at all, means a replay: epgState
        // must hold epg and channel_id and the channel must exist, or !! throws. A film or episode
        // missing from the catalog makes getValue throw.
        val current: Playable = when (arguments?.getSerializable("type")) {
            Vod.Type.Movies -> catalog.movies.getValue(vodId!!)
            Vod.Type.Series -> catalog.episodes.getValue(vodId!!)
            else -> {
                val item = epgState!!.get<EpgItem>("epg")!!
                Replay(item.title, channels.getChannel(epgState.get<Long>("channel_id")!!, false)!!, item.url)
            }
        }
        // A film points at its own catalog item and an episode at its series' item; a replay has
        // none.
        val item = when (current) {
            is Movie -> catalog.items[current.itemId]
            is Episode -> catalog.items[current.seriesId]
            else -> null
        }
        playable = flowOf(current)
        catalogItem = flowOf(item)
        episode = flowOf(current as? Episode)
        // Episodes list the whole series by season, then episode: (1,10), (2,1), (1,2) become
        // (1,2), (1,10), (2,1). A replay is one row with id 0; a film is one row with its item's
        // id and name, or 0 and empty text.
        playlist = Playlist(flowOf(when (current) {
            is Episode -> catalog.episodes.values.filter { it.seriesId == current.seriesId }
                .sortedWith(compareBy({ it.seasonNumber }, { it.episodeNumber }))
                .map { PlaylistItem(it.itemId, it.title) }
            is Replay -> listOf(PlaylistItem(0, current.title))
            else -> listOf(PlaylistItem(item?.id ?: 0, item?.name.orEmpty()))
        }))
    }
}

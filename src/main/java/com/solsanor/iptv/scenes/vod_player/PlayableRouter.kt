/*
 * Starts playback of a Playable on the fragment's player, choosing the content type from the
 * playable's concrete class. Movies and episodes pass their resume position and item id. Replays
 * pass neither. Any other Playable stops the current session instead of playing.
 */
package com.solsanor.iptv.scenes.vod_player

import fr.nextv.domain.entities.Episode
import fr.nextv.domain.entities.Movie
import fr.nextv.domain.entities.Playable
import fr.nextv.domain.entities.Replay
import playback.ContentType
import playback.Player

class PlayableRouter(
    private val fragment: VodPlayerFragment,
    private val playable: Playable,
) {
    suspend fun run() {
        // When the fragment has no player, this returns without playing anything and without
        // stopping a session.
        val player: Player = fragment.player ?: return
        when (playable) {
            is Movie -> player.play(
                url = playable.resolveUrl(),
                startPosition = playable.startPosition,
                contentType = ContentType.Movies,
                itemId = playable.itemId
            )
            is Episode -> player.play(
                url = playable.resolveUrl(),
                startPosition = playable.startPosition,
                contentType = ContentType.Series,
                itemId = playable.itemId
            )
            is Replay -> player.play(
                url = playable.resolveUrl(),
                startPosition = null,
                contentType = ContentType.Replay,
                itemId = null
            )
            else -> player.session.stop()
        }
    }
}

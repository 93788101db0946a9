/*
 * Wraps the shared PlayerController to start VOD playback and publishes what is playing as a
 * PlayerState flow.
 */
package playback

import kotlinx.coroutines.flow.MutableStateFlow
import player.PlayerController
import state.PlayerState

enum class ContentType { Movies, Series, Replay }

data class PlaylistItem(val id: Long, val title: String)

/** Plays VOD content on the app's media player and keeps what it plays. */
class Player(private val controller: PlayerController) {
    val session get() = controller.player
    /**
     * Every field starts null, so observers first see nothing playing.
     */
    val state = MutableStateFlow(PlayerState(null, null, null, null))

    fun play(url: String, startPosition: Long?, contentType: ContentType, itemId: Long?) {
        // Playback is handed to the controller first, and the state is published afterwards.
        controller.play(url, startPosition)
        state.value = PlayerState(url, contentType, itemId, startPosition)
    }
}

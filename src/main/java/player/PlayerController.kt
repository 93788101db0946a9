/*
 * Owns one MediaPlayer and restarts it on each play call with a new source.
 */
package player

import android.media.MediaPlayer

/** The app's one media player. */
class PlayerController {
    val player = MediaPlayer()

    fun play(url: String, startPosition: Long? = null) = player.run {
        // reset() lets the same player take a new source. prepareAsync returns at once, and the
        // listener seeks and then starts.
        reset()
        setDataSource(url)
        setOnPreparedListener {
            startPosition?.let { seekTo(it.toInt()) }
            start()
        }
        prepareAsync()
    }
}

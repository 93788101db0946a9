package state

import playback.ContentType

/** What the player plays: nothing while [url] is null. */
data class PlayerState(val url: String?, val contentType: ContentType?, val itemId: Long?, val position: Long?)

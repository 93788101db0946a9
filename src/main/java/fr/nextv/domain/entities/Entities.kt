/*
 * Domain data for channels and playable items; Movie, Episode and Replay share Playable, whose
 * resolveUrl returns url unless a type overrides it.
 */
package fr.nextv.domain.entities

data class Channel(val id: Long, val name: String, val categoryId: Long, val streamUrl: String, val catchupDays: Int = 0)

/** Anything the VOD player plays. */
interface Playable {
    val url: String

    fun resolveUrl(): String = url
}

/** A film; [itemId] is its catalog item. */
data class Movie(val itemId: Long, override val url: String, val startPosition: Long? = null) : Playable

/**
 * seriesId links to the series' catalog item; the VOD playlist orders episodes by seasonNumber,
 * then episodeNumber.
 */
data class Episode(
    val itemId: Long,
    val seriesId: Long,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val title: String,
    override val url: String,
    val startPosition: Long? = null,
) : Playable

/** A past programme of [channel], played from its catch-up [url]. */
data class Replay(val title: String, val channel: Channel, override val url: String) : Playable

/*
 * Derives the player's header title and optional subtitle from the catalog item, the playable and
 * the episode.
 */
package com.solsanor.iptv.scenes.vod_player

import catalog.CatalogItem
import com.solsanor.iptv.R
import formatting.formatTitle
import fr.nextv.domain.entities.Episode
import fr.nextv.domain.entities.Playable
import fr.nextv.domain.entities.Replay

class TitlesCombiner(
    private val fragment: VodPlayerFragment
) {
    fun titlesOf(
        item: CatalogItem?,
        playable: Playable,
        episode: Episode?
    ): Pair<String, String?> {
        // A Replay uses its own title, and any other playable uses the formatted catalog item
        // name. A null result becomes a single space, so the title is never null.
        val title = (if (playable is Replay) playable.title else formatTitle(item?.name, false)) ?: " "
        // An episode takes priority over a replay. For example, season 2, episode 5 gives the
        // season_episode string, then " - ", then the episode title.
        val subtitle = when {
            episode != null -> fragment.getString(R.string.season_episode, episode.seasonNumber, episode.episodeNumber) + " - " + episode.title
            playable is Replay -> playable.channel.name
            else -> null
        }
        return Pair(title, subtitle)
    }
}

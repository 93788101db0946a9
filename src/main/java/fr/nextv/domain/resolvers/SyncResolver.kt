/*
 * Serialises the groups, the current playback state and the playlist address to JSON and posts
 * each to /sync/<name>. Any exception becomes a failed Result instead of propagating.
 */
package fr.nextv.domain.resolvers

import core.AppConfig
import org.json.JSONArray
import org.json.JSONObject
import playback.Player

/** Backs the app's data up to the server. */
class SyncResolver(private val config: AppConfig, private val channels: ChannelResolver, private val player: Player) {

    fun uploadGroups() = upload("groups", JSONArray(channels.groups.map {
        JSONObject().put("id", it.id).put("name", it.name).put("type", it.type.toString()).put("channels", JSONArray(it.channelIds))
    }))

    fun uploadPlayback() = player.state.value.let {
        // Takes one snapshot of player.state.value; JSONObject.put removes a key whose value is
        // null.
        upload("playback", JSONObject().put("url", it.url).put("contentType", it.contentType).put("itemId", it.itemId).put("position", it.position))
    }

    fun uploadPlaylist(playlist: String) = upload("playlist", JSONObject().put("playlist", playlist))

    private fun upload(name: String, json: Any): Result<Any> = runCatching { config.request("/sync/$name", json.toString()) }
}

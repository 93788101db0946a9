/*
 * Holds channels, categories and groups in mutable lists searched linearly; groups are changed by
 * copy-and-replace through updateGroup. getItems needs every channel's categoryId to match a
 * category, or first throws.
 */
package fr.nextv.domain.resolvers

import domain.Category
import fr.nextv.domain.entities.Channel
import groups.ChannelGroup
import groups.GroupType
import livetv.ChannelItem

/** Channels, their categories and the channel groups, kept in memory. */
class ChannelResolver {
    val channels = mutableListOf<Channel>()
    val categories = mutableListOf<Category>()
    val groups = mutableListOf<ChannelGroup>()

    fun getChannel(id: Long, refresh: Boolean): Channel? = channels.firstOrNull { it.id == id }

    /** Every channel with its category. */
    fun getItems(): List<ChannelItem> = channels.map { channel -> ChannelItem(channel, categories.first { it.id == channel.categoryId }) }

    fun getGroup(id: Long): ChannelGroup? = groups.firstOrNull { it.id == id }

    /**
     * Builds a copy with ids added to channelIds and stores that copy; the group passed in is not
     * changed.
     */
    fun addChannels(group: ChannelGroup, ids: Set<Long>) {
        updateGroup(group.copy(channelIds = group.channelIds + ids))
    }

    /**
     * Adds to every group of the Favorites preset type; with no such group, nothing changes.
     */
    fun addToFavorites(ids: Set<Long>) = groups.filter { it.type == GroupType.PresetType.Favorites }.forEach { addChannels(it, ids) }

    /** Stores [group] in place of the group with its id. */
    fun updateGroup(group: ChannelGroup): ChannelGroup {
        // When no group has that id, the list stays as it was, yet group is still returned.
        groups.replaceAll { if (it.id == group.id) group else it }
        return group
    }
}

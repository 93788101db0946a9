/*
 * A channel group, either made by the user or one of the fixed presets, with its channels' ids
 * kept as a set.
 */
package groups

data class ChannelGroup(val id: Long, val name: String, val type: GroupType, val channelIds: Set<Long> = emptySet()) {
    companion object {
        fun withName(group: ChannelGroup, name: String) = group.copy(name = name)
    }
}

sealed interface GroupType {
    /** A group the user made. */
    data object CustomType : GroupType

    enum class PresetType : GroupType { RecentlyAdded, Favorites, RecentlyWatched }
}

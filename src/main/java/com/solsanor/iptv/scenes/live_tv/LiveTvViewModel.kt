/*
 * Holds the live-TV screen's selections as state flows over ChannelResolver's in-memory data.
 * Sections come from the channel groups, the channel list follows the selected category, and
 * restart plays the selected channel through PlayerController. sections is rebuilt by
 * onChannelsAdded and onGroupRenamed, while categories is read once at construction.
 */
package com.solsanor.iptv.scenes.live_tv

import androidx.lifecycle.ViewModel
import di.injection
import domain.Category
import domain.Section
import fr.nextv.domain.resolvers.ChannelResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import livetv.ChannelItem
import livetv.ScreenState
import org.kodein.di.instance
import player.PlayerController

class LiveTvViewModel : ViewModel() {
    private val resolver: ChannelResolver by injection.instance()
    private val playerController: PlayerController by injection.instance()
    private val selectedCategory = MutableStateFlow<Category?>(null)

    val screenState = MutableStateFlow(ScreenState.None)
    val sections = MutableStateFlow(loadSections())
    /**
     * Null when there are no groups; recomputed whenever sections is replaced.
     */
    val selectedSection = sections.map { it.firstOrNull() }
    val categories = MutableStateFlow(resolver.categories.toList())

    /** The channels of the selected category, all of them when none is. */
    val channels = selectedCategory.map { category -> resolver.getItems().filter { category == null || it.category == category } }
    val selectedChannel = MutableStateFlow<ChannelItem?>(null)
    /**
     * The same flow as selectedChannel, exposed read-only.
     */
    val focusedChannel: StateFlow<ChannelItem?> = selectedChannel

    private fun loadSections() = resolver.groups.map { Section(it.id, it.name) }

    fun selectCategory(category: Category?) {
        selectedCategory.value = category
    }

    fun selectChannel(channel: ChannelItem) {
        selectedChannel.value = channel
    }

    fun playChannel(channel: ChannelItem) = selectChannel(channel)

    /** Plays the selected channel's stream. */
    fun restart(scope: CoroutineScope) {
        // Returns without playing when no channel is selected.
        val url = selectedChannel.value?.channel?.streamUrl ?: return
        // Launched in the caller's scope on Main, so it is cancelled with that scope.
        scope.launch(Dispatchers.Main) { playerController.play(url) }
    }

    fun onChannelsAdded() {
        // Replaces the list with a fresh read of resolver.groups, so collectors receive the new
        // sections.
        sections.value = loadSections()
    }

    fun onGroupRenamed() = onChannelsAdded()
}

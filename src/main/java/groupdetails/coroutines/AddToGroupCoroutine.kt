/*
 * Adds a set of channel ids to a group, then refreshes the group details screen and notifies the
 * live TV view model. The group type picks the resolver call: custom groups use addChannels,
 * favorites use addToFavorites, and types not listed fall through without adding anything. After
 * that the fragment reloads and the view model, taken from the LivePlayer back stack entry, gets
 * onChannelsAdded.
 */
package groupdetails.coroutines

import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.NavHostFragment.Companion.findNavController
import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import com.solsanor.iptv.scenes.live_tv.fragments.GroupDetailsFragment
import groups.ChannelGroup
import groups.GroupType
import logging.Logger
import navigation.MyNavigator.MyNavPath
import navigation.NavRoute

data class AddToGroupCoroutine(
    private val group: ChannelGroup,
    private val fragment: GroupDetailsFragment,
    private val channelIds: Set<Long>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        when (group.type) {
            is GroupType.CustomType -> {
                fragment.channelResolver.addChannels(group, channelIds)
            }

            GroupType.PresetType.RecentlyAdded -> TODO("fixme")

            GroupType.PresetType.Favorites -> {
                fragment.channelResolver.addToFavorites(channelIds)
            }

            GroupType.PresetType.RecentlyWatched -> TODO("fixme")

            else -> {}
        }
        // The reload runs for every type that reaches this point, including those that added
        // nothing.
        fragment.reloadGroup(false)
        kotlin.runCatching {
            val navController = findNavController(fragment)
            kotlin.runCatching {
                // This lookup only probes for the LivePlayer entry and logs when it is missing;
                // execution still continues below.
                navController.getBackStackEntry(
                    (NavRoute.LivePlayer::class.annotations.first() as MyNavPath).path
                )
            }.onFailure {
                Logger.error(message = "A try catch failed ", throwable = it)
            }
            // The view model is shared through the live TV back stack entry
            val path = (NavRoute.LivePlayer::class.annotations.first() as MyNavPath).path
            // The lookup is lazy, so it runs only when the view model is first read. A missing
            // entry throws there, and the outer runCatching then drops the onChannelsAdded call.
            val backStackEntry = lazy { findNavController(fragment).getBackStackEntry(path) }
            val viewModel =
                fragment.createViewModelLazy(
                    LiveTvViewModel::class,
                    { backStackEntry.value.viewModelStore },
                    { backStackEntry.value.defaultViewModelCreationExtras },
                    { backStackEntry.value.defaultViewModelProviderFactory },
                )
            viewModel.value.onChannelsAdded()
        }
    }
}

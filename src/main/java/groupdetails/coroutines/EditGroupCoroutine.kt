/*
 * Renames the group shown in the group details fragment and tells the live TV view model about it.
 * Inside onBackground it reads the fragment's groupStateFlow, passes a renamed copy to
 * channelResolver.updateGroup, and writes the returned group back to the flow. It then switches to
 * onMain to resolve the view model from the LivePlayer back stack entry and call onGroupRenamed.
 */
package groupdetails.coroutines

import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.NavHostFragment.Companion.findNavController
import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import com.solsanor.iptv.scenes.live_tv.fragments.GroupDetailsFragment
import com.solsanor.iptv.utils.onBackground
import com.solsanor.iptv.utils.onMain
import groups.ChannelGroup
import logging.Logger
import navigation.MyNavigator.MyNavPath
import navigation.NavRoute

data class EditGroupCoroutine(
    private val fragment: GroupDetailsFragment,
    private val groupName: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        onBackground {
            // Nothing is renamed while no group is loaded.
            val group =
                fragment.groupStateFlow.value ?: return@onBackground

            // The group returned by updateGroup is what gets stored, not the locally built copy,
            // so any changes the resolver makes reach the flow.
            val newGroup = fragment.channelResolver.updateGroup(
                ChannelGroup.withName(group, groupName)
            )
            // The flow is written before the view model lookup, so observers see the new name even
            // if the lookup below fails.
            fragment.groupStateFlow.value = newGroup
            onMain {
                kotlin.runCatching {
                    val navController = findNavController(fragment)
                    kotlin.runCatching {
                        navController.getBackStackEntry(
                            (NavRoute.LivePlayer::class.annotations.first() as MyNavPath).path
                        )
                    }.onFailure {
                        Logger.error(message = "A try catch failed ", throwable = it)
                    }
                    // The view model is shared through the live TV back stack entry
                    val path = (NavRoute.LivePlayer::class.annotations.first() as MyNavPath).path
                    // If the entry is missing, reading the lazy value throws inside runCatching.
                    // onGroupRenamed is then skipped, but the stored rename stays.
                    val backStackEntry = lazy { findNavController(fragment).getBackStackEntry(path) }
                    val viewModel =
                        fragment.createViewModelLazy(
                            LiveTvViewModel::class,
                            { backStackEntry.value.viewModelStore },
                            { backStackEntry.value.defaultViewModelCreationExtras },
                            { backStackEntry.value.defaultViewModelProviderFactory },
                        )
                    viewModel.value.onGroupRenamed()
                }
            }
        }
    }
}

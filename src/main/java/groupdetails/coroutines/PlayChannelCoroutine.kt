/*
 * Plays a channel chosen in the group details fragment, either in an existing live player or by
 * navigating to a new one. Inside onMain it looks up the LiveTvViewModel owned by the LivePlayer
 * back stack entry. On success it sets the screen state to Details and starts playChannel in
 * onBackground. If that lookup fails, it navigates to LivePlayer with the channel's id and
 * category and stops. Otherwise it dismisses the fragment, falling back to the same navigation if
 * dismiss throws.
 */
package groupdetails.coroutines

import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.NavHostFragment.Companion.findNavController
import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import com.solsanor.iptv.scenes.live_tv.fragments.GroupDetailsFragment
import com.solsanor.iptv.utils.onBackground
import com.solsanor.iptv.utils.onMain
import livetv.ChannelItem
import livetv.ScreenState
import logging.Logger
import navigation.MyNavigator.MyNavPath
import navigation.NavRoute
import navigation.navigate

data class PlayChannelCoroutine(
    private val fragment: GroupDetailsFragment,
    private val channel: ChannelItem,
) : suspend () -> Unit {
    override suspend fun invoke() {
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
                // The lazy lookup first runs at the screenState write. A missing entry throws
                // there and sends control to the onFailure navigation.
                val backStackEntry = lazy { findNavController(fragment).getBackStackEntry(path) }
                val viewModel =
                    fragment.createViewModelLazy(
                        LiveTvViewModel::class,
                        { backStackEntry.value.viewModelStore },
                        { backStackEntry.value.defaultViewModelCreationExtras },
                        { backStackEntry.value.defaultViewModelProviderFactory },
                    )
                viewModel.value.screenState.value = ScreenState.Details
                // Playback is started in onBackground from within the main block, after the screen
                // state has been set.
                onBackground {
                    viewModel.value.playChannel(channel)
                }
            }.onFailure {
                // This builds the route from the channel's own id and categoryId, with the fixed
                // false and null arguments.
                findNavController(fragment).navigate(
                    NavRoute.LivePlayer(
                        false,
                        channel.channel.id,
                        channel.channel.categoryId,
                        null,
                    ),
                ) {}
                // Returning here skips the dismiss step, because navigation has already replaced
                // the current screen.
                return@onMain
            }
            kotlin.runCatching {
                fragment.dismiss()
            }.onFailure {
                findNavController(fragment).navigate(
                    NavRoute.LivePlayer(
                        false,
                        channel.channel.id,
                        channel.channel.categoryId,
                        null,
                    ),
                ) {}
            }
        }
    }
}

/*
 * Routes a channel picked in the details dialog to the live player. The player's route path is
 * read from the MyNavPath annotation on NavRoute.LivePlayer. If that route is already on the back
 * stack, the channel goes to the LiveTvViewModel of that entry. Otherwise the player is opened
 * with the channel's id and category id.
 */
package com.solsanor.iptv.scenes.live_tv.fragments

import adapters.ChannelDetailsData
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.findNavController
import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import logging.Logger
import navigation.MyNavigator
import navigation.NavRoute
import navigation.navigateTo
import reflection.firstAnnotation

class ChannelDetailsNavigation(
    private val dialog: ChannelDetailsDialog,
    private val item: ChannelDetailsData
) {
    suspend fun step() {
        val navigator = dialog.findNavController()

        // Back stack entry of the route, or null when it is not on the back stack
        val route = try {
            // This throws if the class has no annotations or if getBackStackEntry finds no entry
            // for the path, and either case leads to the navigate branch.
            val path = (NavRoute.LivePlayer::class.annotations.first() as MyNavigator.MyNavPath).path
            navigator.getBackStackEntry(path)
        } catch (e: Throwable) {
            try {
                Logger.error(message = "A try catch failed ", throwable = e)
            } catch (e2: Throwable) {
                Logger.error(message = "A try catch failed ", throwable = e2)
            }
            null
        }
        if (route != null) {
            // The route is already open: hand the channel to its view model and close this dialog
            val path = (firstAnnotation(NavRoute.LivePlayer::class.java) as MyNavigator.MyNavPath).path
            // This is lazy, so the entry is only looked up when the model is first read, at
            // selectChannel.
            val backStackEntry = lazy { dialog.findNavController().getBackStackEntry(path) }
            // The model is scoped to the player entry's ViewModelStore, not the dialog's, so it is
            // the same instance LiveTvFragment reads.
            val model by dialog.createViewModelLazy(
                LiveTvViewModel::class,
                { backStackEntry.value.viewModelStore },
                { backStackEntry.value.defaultViewModelCreationExtras },
                { backStackEntry.value.defaultViewModelProviderFactory }
            )

            model.selectChannel(item.channel)
            dialog.findNavController().popBackStack()
        } else {
            navigator.navigateTo(
                NavRoute.LivePlayer(false, item.channel.channel.id, item.channel.channel.categoryId, null)
            )
        }
    }
}

/*
 * Plays whichever channel is selected in the LiveTvViewModel held by the live player's back stack
 * entry. onCreate takes a PlayerController from the Kodein container and starts one collector in
 * lifecycleScope. A null selection stops the player. Any other selection is passed to showChannel,
 * and then the model is restarted on a background context.
 */
package com.solsanor.iptv.scenes.live_tv.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import com.solsanor.iptv.utils.onBackground
import com.solsanor.iptv.utils.onMainThread
import di.injection
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import livetv.ChannelItem
import navigation.MyNavigator
import navigation.NavRoute
import org.kodein.di.direct
import org.kodein.di.instance
import player.PlayerController

class LiveTvFragment : Fragment() {

    /**
     * This is null until onCreate, which is why it is read with ?. below.
     */
    var playerController: PlayerController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playerController = injection.direct.instance()
        // The view model belongs to the live player's back stack entry, where the other screens reach it
        val path = (NavRoute.LivePlayer::class.annotations.first() as MyNavigator.MyNavPath).path
        // getBackStackEntry throws when the LivePlayer route is not on the back stack, so this
        // fragment must be created under that route.
        launchRestartableJobs(ViewModelProvider(findNavController().getBackStackEntry(path))[LiveTvViewModel::class.java])
    }

    private fun showChannel(channelItem: ChannelItem) {

    }

    private fun launchRestartableJobs(model: LiveTvViewModel) {
        lifecycleScope.launch {
            // collectLatest cancels the running block when a new channel arrives, so two
            // selections 50 ms apart only act on the second.
            model.selectedChannel.collectLatest { channelItem ->
                delay(100)
                onMainThread {
                    if (channelItem == null) {
                        playerController?.let { it.player.stop() }
                        return@onMainThread
                    }

                    onMainThread {
                        showChannel(channelItem)
                    }

                    onBackground {
                        // The launch scope is passed instead of the background block's, so restart
                        // receives a scope that is cancelled with the fragment's lifecycle.
                        model.restart(this@launch)
                    }
                }
            }
        }
    }
}

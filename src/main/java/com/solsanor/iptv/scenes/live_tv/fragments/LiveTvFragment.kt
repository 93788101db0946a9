package com.solsanor.iptv.scenes.live_tv.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import com.solsanor.iptv.utils.onBackground
import com.solsanor.iptv.utils.onMainThread
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import models.ChannelItem
import player.PlayerController

class LiveTvFragment : Fragment() {

    var playerController: PlayerController? = null

    private fun showChannel(channelItem: ChannelItem) {

    }

    private fun launchRestartableJobs(model: LiveTvViewModel) {
        lifecycleScope.launch {
            // collectLatest cancels the pending delay when a newer channel arrives, so only a
            // selection that stays for 100 ms is handled.
            model.selectedChannel.collectLatest { channelItem ->
                delay(100)
                onMainThread {
                    // A null selection stops playback and skips the restart.
                    if (channelItem == null) {
                        playerController?.let { it.player.stop() }
                        return@onMainThread
                    }

                    onMainThread {
                        showChannel(channelItem)
                    }

                    onBackground {
                        model.restart(this@launch)
                    }
                }
            }
        }
    }
}

/*
 * onCreate takes the Player from the container and routes each playable from VodPlayerViewModel to
 * PlayableRouter for the fragment's whole life. While the view is started, three collectors handle
 * launch events, playback and titles from the same model. The playlist grid shows item titles
 * through a ListAdapter that diffs rows by id.
 */
package com.solsanor.iptv.scenes.vod_player

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.solsanor.iptv.databinding.FragmentVodPlayerBinding
import com.solsanor.iptv.utils.BindingDialogFragment
import di.injection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.kodein.di.direct
import org.kodein.di.instance
import playback.Player
import playback.PlaylistItem
import state.PlayerState

/** Plays a film, an episode, or (as the Program dialog) a replay of an EPG programme. */
class VodPlayerFragment : BindingDialogFragment<FragmentVodPlayerBinding>(FragmentVodPlayerBinding::inflate) {
    var player: Player? = null
    private val model by lazy {
        // Built on first access, which needs player to be set already; it reads the EPG state from
        // the previous back-stack entry, which is null when there is no entry below.
        VodPlayerViewModel(arguments, findNavController().previousBackStackEntry?.savedStateHandle, player!!)
    }

    val adapter = object : ListAdapter<PlaylistItem, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<PlaylistItem>() {
        // Rows match by id and are redrawn only when the items differ by ==.
        override fun areItemsTheSame(oldItem: PlaylistItem, newItem: PlaylistItem) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: PlaylistItem, newItem: PlaylistItem) = oldItem == newItem
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = getItem(position).title
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the launch below, because that launch is the first use of model, whose
        // lazy builder reads player!!.
        player = injection.direct.instance()
        // playable is a one-value flow, so PlayableRouter runs once each time the fragment is
        // created.
        lifecycleScope.launch { model.playable.collect { PlayableRouter(this@VodPlayerFragment, it).run() } }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The restartable jobs start only when the view reaches STARTED, after this method
        // returns, so the adapter is set before they run.
        binding!!.playlist.adapter = adapter
    }

    override fun launchRestartableJobs(restartableScope: CoroutineScope) {
        restartableScope.launch { LaunchEventsCollector(this@VodPlayerFragment, model).run() }
        restartableScope.launch { PlaybackCollector(this@VodPlayerFragment, model).run() }
        restartableScope.launch { TitlesCollector(this@VodPlayerFragment, model).run() }
    }
}

/** Shows the content type that plays, nothing while the player is idle. */
fun updatePlayerState(state: PlayerState, fragment: VodPlayerFragment) {
    // Shows empty text when contentType is null, and does nothing while the fragment has no view.
    fragment.binding?.stateText?.text = state.contentType?.name.orEmpty()
}

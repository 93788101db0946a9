/*
 * Shows one channel group, chosen by the groupId argument. The group is held in groupStateFlow,
 * which is loaded in onCreate and again by reloadGroup. While the view is started, a collector
 * splits all channels into those in the group and the rest and fills the two adapters. Clicks
 * start PlayChannelCoroutine, AddToGroupCoroutine or EditGroupCoroutine in the fragment's
 * lifecycle scope, each given this fragment.
 */
package com.solsanor.iptv.scenes.live_tv.fragments

import android.os.Bundle
import androidx.activity.ComponentDialog
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.solsanor.iptv.R
import com.solsanor.iptv.databinding.FragmentGroupDetailsBinding
import com.solsanor.iptv.utils.BindingDialogFragment
import di.injection
import fr.nextv.domain.resolvers.ChannelResolver
import groupdetails.coroutines.AddToGroupCoroutine
import groupdetails.coroutines.EditGroupCoroutine
import groupdetails.coroutines.PlayChannelCoroutine
import groups.ChannelGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import livetv.ChannelItem
import org.kodein.di.instance
import presenters.ChannelPresenter

/** A channel group: its name, its channels (played on click) and the others (added on click). */
class GroupDetailsFragment : BindingDialogFragment<FragmentGroupDetailsBinding>(FragmentGroupDetailsBinding::inflate) {
    val channelResolver: ChannelResolver by injection.instance()
    /**
     * StateFlow drops a value equal to the current one, so the lists refresh only when the loaded
     * group differs.
     */
    val groupStateFlow = MutableStateFlow<ChannelGroup?>(null)

    /**
     * The adapters live as long as the fragment, so they keep their items when the view is
     * re-created.
     */
    private val groupChannels = ArrayObjectAdapter(ChannelPresenter {
        lifecycleScope.launch { PlayChannelCoroutine(this@GroupDetailsFragment, it as ChannelItem)() }
    })
    /**
     * Ignored while no group is loaded; otherwise only the clicked channel's id is added.
     */
    private val otherChannels = ArrayObjectAdapter(ChannelPresenter { item ->
        val group = groupStateFlow.value ?: return@ChannelPresenter
        lifecycleScope.launch { AddToGroupCoroutine(group, this@GroupDetailsFragment, setOf((item as ChannelItem).channel.id))() }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reloadGroup(true)
    }

    fun reloadGroup(initial: Boolean) {
        // getLong gives 0 when groupId is missing; an id that matches no group stores null, which
        // leaves the group list empty.
        groupStateFlow.value = channelResolver.getGroup(requireArguments().getLong("groupId"))
    }

    /**
     * Reached only through BindingDialogFragment, which calls it when the fragment has a
     * ComponentDialog.
     */
    override fun onBindingCreated(binding: FragmentGroupDetailsBinding, dialog: ComponentDialog) {
        binding.channels.adapter = ItemBridgeAdapter(groupChannels)
        binding.otherChannels.adapter = ItemBridgeAdapter(otherChannels)
        binding.rename.setOnClickListener {
            // OK passes the input's text exactly as typed, without trimming, to
            // EditGroupCoroutine.
            val input = DialogInputInflater(layoutInflater, null, false)
            MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_Material3)
                .setTitle(R.string.rename)
                .setView(input.root)
                .setPositiveButton(R.string.ok) { _, _ ->
                    lifecycleScope.launch { EditGroupCoroutine(this@GroupDetailsFragment, input.input.text.toString())() }
                }
                .show()
        }
    }

    override fun launchRestartableJobs(restartableScope: CoroutineScope) {
        restartableScope.launch {
            groupStateFlow.collect { group ->
                binding?.name?.text = group?.name
                // Example: a group holding channel ids 1 and 3, with channels 1, 2 and 3, gives
                // [1, 3] in the group and [2] outside; a null group puts every channel outside.
                val (inGroup, others) = channelResolver.getItems().partition { group != null && it.channel.id in group.channelIds }
                groupChannels.setItems(inGroup, null)
                otherChannels.setItems(others, null)
            }
        }
    }
}

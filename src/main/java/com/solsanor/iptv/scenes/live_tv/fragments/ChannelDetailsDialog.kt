/*
 * Builds a one-column grid of the channels that share the category of the channel whose id arrives
 * as channelId. Each row shows the channel name, and a click runs a ChannelDetailsNavigation step
 * in the dialog's lifecycle scope.
 */
package com.solsanor.iptv.scenes.live_tv.fragments

import adapters.ChannelDetailsData
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.lifecycleScope
import di.injection
import fr.nextv.domain.resolvers.ChannelResolver
import kotlinx.coroutines.launch
import org.kodein.di.instance
import presenters.TextPresenter

/** The channels of a channel's category; picking one plays it. */
class ChannelDetailsDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val resolver: ChannelResolver by injection.instance()
        // requireArguments throws when no arguments were set; an unknown id gives null.
        val channel = resolver.getChannel(requireArguments().getLong("channelId"), false)
        // With a null channel no categoryId equals null, so the list is empty; the items are read
        // once, when the view is created.
        val items = resolver.getItems().filter { it.channel.categoryId == channel?.categoryId }.map { ChannelDetailsData(it) }
        val presenter = TextPresenter({ (it as ChannelDetailsData).channel.channel.name }, onClick = {
            lifecycleScope.launch { ChannelDetailsNavigation(this@ChannelDetailsDialog, it as ChannelDetailsData).step() }
        })
        return VerticalGridView(inflater.context).apply {
            adapter = ItemBridgeAdapter(ArrayObjectAdapter(presenter).apply { setItems(items, null) })
        }
    }
}

/*
 * Shows a dialog listing one channel's program guide a day at a time. onCreate loads the channel
 * and its programs off the main thread, groups the programs by local start day and publishes both
 * into state flows. launchRestartableJobs collects those flows and selectedDate, pushing the
 * chosen day's programs into the grid and the channel name and formatted date into the toolbar on
 * the main thread. Clicking a program stores the channel id and the item in the current back stack
 * entry's saved state before navigating to the Program route.
 */
package com.solsanor.iptv.scenes.live_tv.fragments

import android.os.Bundle
import androidx.activity.ComponentDialog
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.solsanor.iptv.databinding.FragmentEpgBinding
import com.solsanor.iptv.utils.BindingDialogFragment
import com.solsanor.iptv.utils.defaultZone
import com.solsanor.iptv.utils.withDefaultContext
import com.solsanor.iptv.utils.withMainContext
import di.injection
import fr.nextv.domain.entities.Channel
import fr.nextv.domain.resolvers.ChannelResolver
import fr.nextv.domain.resolvers.EpgResolver
import helpers.EpgHelper
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.datetime.toJavaInstant
import kotlinx.datetime.toJavaZoneId
import models.EpgItem
import navigation.NavRoute
import navigation.defaultNavOptions
import navigation.navigateTo
import org.kodein.di.instance
import widgets.EpgItemPresenter
import widgets.EpgKeyListener
import java.util.Locale

class EpgFragment : BindingDialogFragment<FragmentEpgBinding>(FragmentEpgBinding::inflate) {

    private val resolver: ChannelResolver by injection.di.instance()
    private val channelState = MutableStateFlow<Channel?>(null)
    /**
     * Keys are midnight of each day in defaultZone, the same shape as selectedDate, so the lookup
     * in visibleItems can match them.
     */
    private val epgState = MutableStateFlow<Map<LocalDateTime, List<EpgItem>>>(mapOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = NavRoute.ChannelEpg(requireArguments().getLong("channelId"))
        lifecycleScope.launch(Dispatchers.IO) {
            val channel = resolver.getChannel(args.channelId, false)
            channelState.value = channel
            // The channel is published before grouping finishes, so the toolbar title can appear
            // while the grid is still empty.
            epgState.value = withDefaultContext {
                val resolver: EpgResolver by injection.di.instance()
                // Programs grouped by the day they start on, each day sorted by start time
                resolver.source.getForChannel(args.channelId)
                    .groupBy { it.start.toJavaInstant().atZone(defaultZone.toJavaZoneId()).toLocalDate().atStartOfDay() }
                    .mapValues { entry ->
                        entry.value
                            .map { it.copy(url = if (EpgHelper.isAvailable(channel, it)) it.url else "") }
                            .sortedBy { it.start }
                    }
            }
        }
    }

    /**
     * Both values are written to the current back stack entry before navigateTo, so they are in
     * place when the Program route opens.
     */
    private val adapter = ArrayObjectAdapter(EpgItemPresenter { item ->
        val navController = findNavController()
        navController.currentBackStackEntry!!.savedStateHandle["channel_id"] = channelState.value?.id
        navController.currentBackStackEntry!!.savedStateHandle["epg"] = item
        navController.navigateTo(NavRoute.Program, defaultNavOptions)
    })
    override fun onBindingCreated(binding: FragmentEpgBinding, dialog: ComponentDialog) {
        binding.epgGrid.itemSpacing = dp(16)
        binding.epgGrid.adapter = ItemBridgeAdapter(adapter)
        dialog.setOnKeyListener(EpgKeyListener(this))
    }

    private val dateTimeFormatter = DateTimeFormatter.ofPattern("EEEE dd MMM", Locale.getDefault())
    /**
     * Starts at today's midnight and is public, so code outside this class can change the shown
     * day; EpgKeyListener is given this fragment.
     */
    val selectedDate = MutableStateFlow(LocalDate.now().atStartOfDay())
    /**
     * Emits again whenever the day or the guide changes; a day with no programs yields an empty
     * list rather than null.
     */
    private val visibleItems: Flow<List<EpgItem>> = combine(selectedDate, epgState) { date, epg ->
        epg[date] ?: listOf()
    }
    override fun launchRestartableJobs(restartableScope: CoroutineScope) {
        restartableScope.launch(Dispatchers.IO) {
            // collectLatest drops a pending main-thread update when a newer list arrives, so only
            // the latest day's items are set.
            visibleItems.collectLatest { items ->
                withMainContext {
                    adapter.setItems(items, null)
                }
            }
        }
        restartableScope.launch(Dispatchers.IO) {
            channelState.collectLatest { channel ->
                withMainContext {
                    // The binding is read with safe calls because it may be null when this runs.
                    binding?.toolbar?.title = channel?.name
                }
            }
        }
        restartableScope.launch(Dispatchers.IO) {
            selectedDate.collectLatest { date ->
                withMainContext {
                    binding?.toolbar?.subtitle = dateTimeFormatter.format(date)
                }
            }
        }
    }
}

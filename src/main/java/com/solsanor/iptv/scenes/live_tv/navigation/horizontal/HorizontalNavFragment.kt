/*
 * Shows three Leanback rows (sections, categories and channels) that mirror a LiveTvViewModel
 * scoped to the LiveHome back-stack entry. Flows from that view model are collected on
 * Dispatchers.Default, and the rows' ArrayObjectAdapters are refilled through onMainThread. User
 * input flows back the other way: a category selection is debounced into selectCategory, and
 * DPAD_DOWN and Back keys switch the view model's screenState. The sections row is kept
 * horizontally centred from the summed width of its children, held in focusOffset.
 */
package com.solsanor.iptv.scenes.live_tv.navigation.horizontal

import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.createViewModelLazy
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.navigation.fragment.findNavController
import categories.CategoryPresenter
import com.solsanor.iptv.databinding.FragmentHorizontalNavBinding
import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import com.solsanor.iptv.utils.BindingFragment
import com.solsanor.iptv.utils.InputHelper
import com.solsanor.iptv.utils.itemDiffCallback
import com.solsanor.iptv.utils.onMainThread
import com.solsanor.iptv.utils.screenSize
import di.injection
import domain.Category
import domain.Section
import formatting.formatTitle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import livetv.ScreenState
import navigation.MyNavigator
import navigation.NavRoute
import org.kodein.di.instance
import presenters.ChannelPresenter
import presenters.SectionPresenter
import settings.SettingsHelper
import kotlin.time.Duration.Companion.seconds

class HorizontalNavFragment : BindingFragment<FragmentHorizontalNavBinding>(FragmentHorizontalNavBinding::inflate),
    View.OnKeyListener {
    /**
     * Shared with SectionPresenter for drawing the selected section, and fed only by
     * viewModel.selectedSection in launchRestartableJobs.
     */
    val selectedSectionState = MutableStateFlow<Section?>(null)
    /**
     * Written by the categories row's selection listener and read by CategoryPresenter, then
     * forwarded to viewModel.selectCategory after a debounce.
     */
    val selectedCategoryState = MutableStateFlow<Category?>(null)
    val channelsAdapter = ArrayObjectAdapter(ChannelPresenter())
    val categoriesAdapter = ArrayObjectAdapter(CategoryPresenter(selectedCategoryState))
    val sectionsAdapter =
        ArrayObjectAdapter(SectionPresenter(selectedSectionState))

    /**
     * Holds -1 until the sections row lays out a child, so the first centring uses (width + 1) /
     * 2, for example 960.5 on a 1920-wide screen.
     */
    val focusOffset = MutableStateFlow(-1f)

    /**
     * When focus is reported lost, it is pushed to the channels row.
     */
    override fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus.not()) {
            binding?.channels?.requestFocus()
        }
    }

    override fun onBindingCreated(binding: FragmentHorizontalNavBinding) {
        // Requires MyNavPath to be the first annotation on LiveHome, otherwise the cast
        // or first() throws.
        val myNavPath =
            (NavRoute.LiveHome::class.annotations.first() as MyNavigator.MyNavPath).path
        // Being lazy, the back-stack lookup happens only when the view model is first touched,
        // which here is inside the key listener.
        val backStackEntry = lazy { findNavController().getBackStackEntry(myNavPath) }
        val liveTvViewModel: LiveTvViewModel by createViewModelLazy(
            LiveTvViewModel::class,
            { backStackEntry.value.viewModelStore },
            { backStackEntry.value.defaultViewModelCreationExtras },
            { backStackEntry.value.defaultViewModelProviderFactory }
        )
        binding.channels.adapter = ItemBridgeAdapter(channelsAdapter)
        binding.categories.adapter = ItemBridgeAdapter(categoriesAdapter)
        binding.sections.adapter = ItemBridgeAdapter(sectionsAdapter)
        // Recomputed on each child layout from the children currently attached, so items scrolled
        // out of the row do not count toward the width.
        binding.sections.setOnChildLaidOutListener { parent, _, _, _ ->
            focusOffset.value = (0 until parent.childCount).sumOf { parent.getChildAt(it).width }.toFloat()
        }
        // Negative positions mean no selection and keep the previous category, and a non-Category
        // item sets it to null.
        binding.categories.setOnChildSelectedListener { _, _, position, _ ->
            if (position >= 0) {
                selectedCategoryState.value = categoriesAdapter.get(position) as? Category
            }
        }
        // Remembers the latest ACTION_DOWN on the sections row, so a key-up is acted on only if
        // its own key-down also reached this row.
        var lastKeyDown: KeyEvent? = null
        // A completed DPAD_DOWN press on the sections row opens the channels grid.
        binding.sections.setOnUnhandledKeyListener { event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                lastKeyDown = event
                false
            } else if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && lastKeyDown?.keyCode == event.keyCode) {
                lastKeyDown = null
                liveTvViewModel.screenState.value = ScreenState.ChannelsGrid
                binding.channels.requestFocus()
                true
            } else {
                false
            }
        }
    }

    /**
     * Every view access goes through onMainThread with a null-checked binding, because these
     * collectors run off the main thread and may outlive the view.
     */
    override fun launchRestartableJobs(scope: CoroutineScope) {
        val width = screenSize(requireActivity()).width
        val myNavPath =
            (NavRoute.LiveHome::class.annotations.first() as MyNavigator.MyNavPath).path
        val backStackEntry = lazy { findNavController().getBackStackEntry(myNavPath) }
        val viewModel: LiveTvViewModel by createViewModelLazy(
            LiveTvViewModel::class,
            { backStackEntry.value.viewModelStore },
            { backStackEntry.value.defaultViewModelCreationExtras },
            { backStackEntry.value.defaultViewModelProviderFactory }
        )
        val helper: SettingsHelper by injection.di.instance()
        scope.launch(Dispatchers.Default) {
            focusOffset.collectLatest { offset ->
                // Centers the sections row on screen.
                val posX = (width - offset) / 2f
                onMainThread {
                    binding?.sections?.translationX = posX
                }
            }
        }
        scope.launch(Dispatchers.Default) {
            // emitAll forwards each value into the local state flow, and the StateFlow drops
            // values equal to the current one.
            selectedSectionState.emitAll(viewModel.selectedSection)
        }
        scope.launch(Dispatchers.Default) {
            viewModel.sections
                .map { sections -> sections.map { SectionItem.Entry(it) } }
                .collectLatest { entries ->
                    onMainThread {
                        // Tail and End are always appended after the real sections, and the null
                        // diff callback replaces the whole list.
                        val withTail = entries + SectionItem.Tail
                        sectionsAdapter.setItems(withTail + SectionItem.End, null)
                    }
                }
        }
        scope.launch(Dispatchers.Default) {
            viewModel.categories.collectLatest { categories ->
                onMainThread {
                    categoriesAdapter.setItems(categories, itemDiffCallback)
                }
            }
        }
        scope.launch(Dispatchers.Default) {
            viewModel.channels
                .map { channels ->
                    if (helper.preferences.formatTitles) {
                        channels.map { item ->
                            item.copy(channel = item.channel.copy(name = formatTitle(item.channel.name, true)))
                        }
                    } else {
                        channels
                    }
                }
                .collectLatest { channels ->
                    onMainThread {
                        channelsAdapter.setItems(channels, itemDiffCallback)
                    }
                }
        }
        scope.launch(Dispatchers.Default) {
            // collectLatest together with the delay acts as a debounce, so a new selection within
            // 350 ms cancels the pending one and only a settled category reaches the view model.
            selectedCategoryState.collectLatest { selectedCategory ->
                delay(350)
                viewModel.selectCategory(selectedCategory)
            }
        }
        scope.launch(Dispatchers.Default) {
            // distinctUntilChanged keeps switches between non-grid states from restarting the
            // inner channel sync.
            viewModel.screenState
                .map { it == ScreenState.ChannelsGrid }
                .distinctUntilChanged()
                .collectLatest { channelsGridShown ->
                    if (channelsGridShown) {
                        // While the grid is shown, collectLatest has cancelled the previous inner
                        // collector, so the rows are not synced.
                        return@collectLatest
                    }
                    // Each focused channel waits one second; a newer channel cancels that wait,
                    // and then the channel's category is selected before the channel itself.
                    viewModel.focusedChannel.filterNotNull().collectLatest { channel ->
                        delay(1000)
                        onMainThread {
                            val currentBinding = binding ?: return@onMainThread
                            // Both selections together are bounded to two seconds.
                            withTimeout(2.seconds) {
                                InputHelper.selectItem(categoriesAdapter, currentBinding.categories, channel.category)
                                InputHelper.selectItem(channelsAdapter, currentBinding.channels, channel)
                            }
                        }
                    }
                }
        }
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up of Back is consumed, and it resets screenState to None. Its key-down and
        // every other key return false and pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK && InputHelper.isKeyUp(event)) {
            val myNavPath =
                (NavRoute.LiveHome::class.annotations.first() as MyNavigator.MyNavPath).path
            val backStackEntry = lazy { findNavController().getBackStackEntry(myNavPath) }
            val liveTvViewModel: LiveTvViewModel by createViewModelLazy(
                LiveTvViewModel::class,
                { backStackEntry.value.viewModelStore },
                { backStackEntry.value.defaultViewModelCreationExtras },
                { backStackEntry.value.defaultViewModelProviderFactory }
            )
            liveTvViewModel.screenState.value = ScreenState.None
            return true
        }
        return false
    }
}

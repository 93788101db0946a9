/*
 * Robolectric tests of live TV. They cover the horizontal home with its sections, categories and
 * channel rows, playback that follows the selected channel, and the channel options dialog, which
 * selects on an open live TV or opens one. The tests reach LiveTvViewModel through the live_home
 * back stack entry or the activity's liveTv.
 */
import android.view.KeyEvent
import com.solsanor.iptv.scenes.live_tv.navigation.horizontal.HorizontalNavFragment
import com.solsanor.iptv.scenes.live_tv.navigation.horizontal.SectionItem
import com.solsanor.iptv.utils.screenSize
import domain.Section
import fr.nextv.domain.resolvers.ChannelResolver
import livetv.ChannelItem
import livetv.ScreenState
import navigation.NavRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.PlayerController
import settings.SettingsHelper

@RunWith(RobolectricTestRunner::class)
class LiveTvTest {
    /**
     * Gives the names of the channels the grid holds, in adapter order.
     */
    private fun channels(fragment: HorizontalNavFragment) = fragment.channelsAdapter.unmodifiableList<ChannelItem>().map { it.channel.name }

    @Test
    fun liveHomeShowsSectionsCategoriesAndTheChosenCategorysChannels() {
        fill()
        // Committed before launch so channel names come out formatted, for example FR: Info HD
        // listed as Info.
        get<SettingsHelper>().preferences.shared.edit().putBoolean("format_titles", true).commit()
        val activity = launchApp().get()
        activity.open(NavRoute.LiveHome)
        val fragment = activity.fragment as HorizontalNavFragment
        val binding = fragment.binding!!
        val model = androidx.lifecycle.ViewModelProvider(activity.getNavHostFragment().navController.getBackStackEntry("live_home"))[
            com.solsanor.iptv.scenes.live_tv.LiveTvViewModel::class.java]
        await { fragment.sectionsAdapter.size() == 4 && fragment.categoriesAdapter.size() == 2 }
        // Two group entries, followed by the Tail and End markers.
        assertEquals(listOf(SectionItem.Entry(Section(10, "Mine")), SectionItem.Entry(Section(11, "Favorites")), SectionItem.Tail, SectionItem.End),
            fragment.sectionsAdapter.unmodifiableList<Any>())
        assertEquals(listOf(news, sport), fragment.categoriesAdapter.unmodifiableList<Any>())
        // The categories row selects its first category
        await { channels(fragment) == listOf("Info", "Meteo") }
        // translationX equals half of the screen width minus focusOffset; a width of 1920 and an
        // offset of 400 give 760.
        await { fragment.focusOffset.value > 0 && binding.sections.translationX == (screenSize(activity).width - fragment.focusOffset.value) / 2 }

        fragment.selectedCategoryState.value = sport
        await { channels(fragment) == listOf("Foot") }
        // The focused channel's category is selected in its row
        assertEquals(0, binding.categories.selectedPosition)
        model.selectChannel(get<ChannelResolver>().getItems()[2])
        await { binding.categories.selectedPosition == 1 }

        // A full down press on the sections row moves focus into the channels grid and sets
        // ChannelsGrid.
        binding.sections.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        binding.sections.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN))
        assertTrue(binding.channels.hasFocus())
        assertEquals(ScreenState.ChannelsGrid, model.screenState.value)
    }

    @Test
    fun liveTvPlaysTheSelectedChannelAndStopsWithoutOne() {
        val items = fill().getItems()
        val activity = launchApp().get()
        activity.open(NavRoute.LivePlayer(false, 1, 1, null))
        val player = get<PlayerController>().player
        // Selecting the second channel plays its stream, and clearing the selection stops the
        // player.
        activity.liveTv.selectChannel(items[1])
        await { playing(player, "http://tv/2") }
        activity.liveTv.selectedChannel.value = null
        await { !player.isPlaying }
    }

    @Test
    fun channelDetailsSelectOnTheOpenLiveTvOrOpenIt() {
        val items = fill().getItems()
        val activity = launchApp().get()
        activity.open(NavRoute.LivePlayer(false, 1, 1, null))
        activity.open(NavRoute.ChannelOptions(1))
        val grid = activity.fragment.requireView()
        // Channel 1's options list the channels of its category, unformatted because format_titles
        // is not set in this test.
        await { texts(grid) == listOf("FR: Info HD", "Meteo") }
        (grid as android.view.ViewGroup).getChildAt(1).performClick()
        // With live TV open, a click returns to it with the clicked channel selected.
        await { activity.destination == path<NavRoute.LivePlayer>() }
        assertEquals(items[1], activity.liveTv.selectedChannel.value)

        val other = launchApp().get()
        other.open(NavRoute.ChannelOptions(3))
        await { texts(other.fragment.requireView()) == listOf("Foot") }
        (other.fragment.requireView() as android.view.ViewGroup).getChildAt(0).performClick()
        await { other.destination == path<NavRoute.LivePlayer>() }
        val args = other.getNavHostFragment().navController.currentBackStackEntry!!.arguments!!
        // Without live TV, LivePlayer opens with Foot's channel 3 and its category 2.
        assertEquals(listOf(3L, 2L), listOf(args.getLong("channelId"), args.getLong("categoryId")))
    }
}

/*
 * Shared helpers for the Robolectric UI tests: they fetch objects from the Kodein container, seed
 * the channel resolver, launch LegacyActivity against a StubServer and drive the main looper. A
 * test usually seeds data and marks its stream urls playable, calls launchApp and opens a route.
 * It then waits with await or settle before asserting on the fragment or the player. The server is
 * created on first use, and launchApp empties its stored bodies before every launch.
 */
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.solsanor.iptv.LegacyActivity
import com.solsanor.iptv.scenes.live_tv.LiveTvViewModel
import core.AppConfig
import di.injection
import domain.Category
import fr.nextv.domain.entities.Channel
import fr.nextv.domain.resolvers.ChannelResolver
import groups.ChannelGroup
import groups.GroupType
import navigation.MyNavigator
import navigation.NavRoute
import navigation.navigateTo
import org.junit.Assert.assertTrue
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.StubServer
import java.time.Duration

val server by lazy { StubServer() }

/** Runs the main looper, letting background coroutines run, until [condition] holds (5 s at most). */
fun await(condition: () -> Boolean) {
    // Each round advances the looper clock by 50 ms, then sleeps 20 ms of real time so other
    // threads can progress; 200 rounds give 10 s of looper time and 4 s of sleep.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        Thread.sleep(20)
    }
    // Checks once more after the last round, so a failure carries this message.
    assertTrue("condition not met in time", condition())
}

/** Lets pending work run for a second. */
fun settle() = repeat(20) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    Thread.sleep(20)
}

inline fun <reified T : Any> get(): T = injection.direct.instance()

/** Starts LegacyActivity against the stand-in server, which holds a signed-in account and [stored]. */
fun launchApp(vararg stored: Pair<String, String>, intent: Intent? = null): ActivityController<LegacyActivity> = server.let {
    // Clearing first drops bodies from an earlier launch; the caller's pairs go in last, so they
    // can replace the default account.
    it.stored.clear()
    it.stored["/account"] = """{"signedIn":true}"""
    it.stored.putAll(stored)
    get<AppConfig>().serverAddress = it.address
    Robolectric.buildActivity(LegacyActivity::class.java, intent).setup()
}

fun LegacyActivity.open(route: NavRoute) {
    getNavHostFragment().navController.navigateTo(route)
    // Lets the navigation create the destination fragment before the caller inspects it.
    settle()
}

val LegacyActivity.destination get() = getNavHostFragment().navController.currentDestination?.route
val LegacyActivity.fragment: Fragment get() = getNavHostFragment().childFragmentManager.fragments.last()

/** The view model of the live player's back stack entry. */
val LegacyActivity.liveTv
    get() = ViewModelProvider(getNavHostFragment().navController.getBackStackEntry(path<NavRoute.LivePlayer>()))[LiveTvViewModel::class.java]

/**
 * Requires MyNavPath to be the first annotation on the route class.
 */
inline fun <reified T : NavRoute> path() = (T::class.annotations.first() as MyNavigator.MyNavPath).path

fun texts(view: View): List<String> = (view as ViewGroup).let { group -> (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() } }

fun playing(player: MediaPlayer, url: String) = shadowOf(player).dataSource == DataSource.toDataSource(url) && player.isPlaying

val news = Category(1, "News")
val sport = Category(2, "Sport")

/** Three channels in two categories, a custom group and the favourites, all playable. */
fun fill(): ChannelResolver = get<ChannelResolver>().apply {
    categories += listOf(news, sport)
    channels += listOf(Channel(1, "FR: Info HD", 1, "http://tv/1", 3), Channel(2, "Meteo", 1, "http://tv/2"), Channel(3, "Foot", 2, "http://tv/3"))
    groups += listOf(ChannelGroup(10, "Mine", GroupType.CustomType, setOf(1)), ChannelGroup(11, "Favorites", GroupType.PresetType.Favorites))
    channels.forEach { playable(it.streamUrl) }
}

/**
 * MediaInfo(100000, 0) gives a duration of 100000 ms and no preparation delay; ShadowMediaPlayer
 * rejects data sources that were never registered this way.
 */
fun playable(url: String) = ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(100000, 0))

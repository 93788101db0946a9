/*
 * Declares every screen the app can reach as a route object, each tagged with the path template
 * and screen class that path() reads. Placeholder names must match the route's property names,
 * because path() fills them by name, so the order of constructor parameters does not matter.
 * Routes marked dialog = true are dialog destinations, and an argument left null, such as
 * LivePlayer.profileId, vanishes from the path.
 */
package navigation

import androidx.fragment.app.Fragment
import com.solsanor.iptv.LegacyActivity
import com.solsanor.iptv.scenes.live_tv.fragments.ChannelDetailsDialog
import com.solsanor.iptv.scenes.live_tv.fragments.EpgFragment
import com.solsanor.iptv.scenes.live_tv.fragments.GroupDetailsFragment
import com.solsanor.iptv.scenes.live_tv.fragments.LiveTvFragment
import com.solsanor.iptv.scenes.live_tv.navigation.horizontal.HorizontalNavFragment
import com.solsanor.iptv.scenes.vod_player.VodPlayerFragment
import model.Vod
import navigation.MyNavigator.MyNavPath

/** The app's destinations; routes without a screen of their own show a plain Fragment. */
sealed interface NavRoute {
    /**
     * Navigates the nav host's controller with the default options, the same as calling navigateTo
     * on that controller.
     */
    fun navigate(activity: LegacyActivity) = activity.getNavHostFragment().navController.navigateTo(this)

    @MyNavPath("start", Fragment::class) data object Start : NavRoute
    @MyNavPath("home", Fragment::class) data object Home : NavRoute
    @MyNavPath("live_channel/{channelId}", Fragment::class) data class LiveChannel(val channelId: Long) : NavRoute
    @MyNavPath("login", Fragment::class) data object Login : NavRoute
    @MyNavPath("settings", Fragment::class) data object Settings : NavRoute
    @MyNavPath("search", Fragment::class) data object Search : NavRoute
    @MyNavPath("movies_home", Fragment::class) data object MoviesHome : NavRoute
    @MyNavPath("series_home", Fragment::class) data object SeriesHome : NavRoute
    /**
     * The live TV home; tests fetch LiveTvViewModel from its back stack entry by the route
     * live_home.
     */
    @MyNavPath("live_home", HorizontalNavFragment::class) data object LiveHome : NavRoute
    @MyNavPath("favorites", Fragment::class) data object Favorites : NavRoute
    @MyNavPath("profiles", Fragment::class) data object Profiles : NavRoute
    @MyNavPath("account", Fragment::class) data object Account : NavRoute
    @MyNavPath("about", Fragment::class) data object About : NavRoute
    @MyNavPath("titled_page/{title}", Fragment::class) data class TitledPage(val title: String) : NavRoute
    /**
     * The parameter order differs from the path's, but both values still fill in because
     * substitution is by name.
     */
    @MyNavPath("group_channel/{groupId}/{channelId}", Fragment::class)
    data class GroupChannel(val channelId: Long, val groupId: Long) : NavRoute
    /**
     * Only profileId is nullable, and a null removes it, giving
     * live_player?resumeLatestChannel=false&channelId=3&categoryId=2.
     */
    @MyNavPath(
        "live_player?resumeLatestChannel={resumeLatestChannel}&channelId={channelId}&categoryId={categoryId}&profileId={profileId}",
        LiveTvFragment::class
    )
    data class LivePlayer(val resumeLatestChannel: Boolean, val channelId: Long, val categoryId: Long, val profileId: Long?) : NavRoute
    /**
     * type fills in as the enum's name, Movies or Series.
     */
    @MyNavPath("vod_details/{type}/{vodId}?withPlayback={withPlayback}", Fragment::class)
    data class VodDetails(val type: Vod.Type, val vodId: Long, val withPlayback: Boolean) : NavRoute
    @MyNavPath("actor/{actorId}", Fragment::class) data class ActorDetails(val actorId: Long) : NavRoute
    /**
     * With a null profileUUID this becomes profile_editor/edit?dialog=true.
     */
    @MyNavPath("profile_editor/{type}?profileUUID={profileUUID}&dialog={dialog}", Fragment::class)
    data class ProfileEditor(val type: String, val profileUUID: String?, val dialog: Boolean) : NavRoute
    /**
     * Shows one channel's guide in EpgFragment as a dialog.
     */
    @MyNavPath("channel_epg/{channelId}", EpgFragment::class, dialog = true) data class ChannelEpg(val channelId: Long) : NavRoute
    @MyNavPath("group_content/{groupId}/{type}", Fragment::class) data class GroupContent(val groupId: Long, val type: Vod.Type) : NavRoute
    @MyNavPath("channel_options/{channelId}", ChannelDetailsDialog::class, dialog = true)
    data class ChannelOptions(val channelId: Long) : NavRoute
    @MyNavPath("vod_info/{type}/{vodId}", Fragment::class) data class VodInfo(val vodId: Long, val type: Vod.Type) : NavRoute
    @MyNavPath("episode/{episodeId}", Fragment::class) data class EpisodeDetails(val episodeId: Long) : NavRoute
    @MyNavPath("vod_player/{type}/{vodId}", VodPlayerFragment::class) data class VodPlayer(val vodId: Long, val type: Vod.Type) : NavRoute
    @MyNavPath("catchup/{channelId}", Fragment::class) data class Catchup(val channelId: Long) : NavRoute
    @MyNavPath("group_editor/{groupId}", GroupDetailsFragment::class, dialog = true) data class GroupEditor(val groupId: Long) : NavRoute
    /** The EPG programme kept in the saved state of the EPG entry below it, played as a replay. */
    @MyNavPath("program", VodPlayerFragment::class, dialog = true) data object Program : NavRoute
}

/*
 * Hosts the app's screens in a NavHostFragment whose graph is built in onCreate from the MyNavPath
 * annotation on each NavRoute class, turning each one into a fragment or dialog destination with
 * typed arguments. onCreate also re-runs user authentication each time the activity resumes, and
 * checks for updates on the IO dispatcher, showing a non-cancelable dialog whose positive button
 * starts a download. Deep-link intents, both the launch intent and later ones, go through
 * getStartRoute, which picks the profile named in the link and yields a VodDetails route. Key
 * events first pass a repeat-suppression check driven by lastKeyCode, then go to the first child
 * fragment that implements View.OnKeyListener. Lifecycle callbacks pause and resume the shared
 * StateManager and free Glide memory.
 */
package com.solsanor.iptv

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.hardware.display.DisplayManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavDestination
import androidx.navigation.NavDestinationBuilder
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.createGraph
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.DialogFragmentNavigatorDestinationBuilder
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.FragmentNavigatorDestinationBuilder
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.get
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solsanor.iptv.utils.InputHelper
import com.solsanor.iptv.utils.UpdateInfo
import com.solsanor.iptv.utils.Updater
import com.solsanor.iptv.utils.withMainContext
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import core.AppConfig
import core.StateManager
import di.injection
import display.DisplayModeStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import model.Vod
import navigation.MyNavigator
import navigation.NavRoute
import org.kodein.di.instance
import profile.CurrentProfile
import profile.ProfileResolver
import kotlin.reflect.KClass

class LegacyActivity: AppCompatActivity(R.layout.activity_legacy) {


    /**
     * When non-null, dispatchKeyEvent swallows down events with this key code and at most one
     * matching up event; onPause and any other event reset it to null.
     */
    var lastKeyCode: Int? = null
    var job: Job? = null

    //Recycled view pool for recycler views
    val recycledViewPool = RecyclerView.RecycledViewPool()

    //Get NavHost
    fun getNavHostFragment(): NavHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        val app = application as NexTvApplication

        //Set the mode id on android 6
        if (DisplayModeStore.displayModeId == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The null check means the first display's mode is stored only if no mode is stored
            // yet; it stays null when no display or mode is reported.
            DisplayModeStore.displayModeId = DisplayManagerCompat.getInstance(this).displays.firstOrNull()?.mode?.modeId
        }

        super.onCreate(savedInstanceState)

        // requireViewById throws if the layout has no nav_host view, and getFragment returns the
        // NavHostFragment placed in that container.
        val navHost = ActivityCompat.requireViewById<FragmentContainerView>(this, R.id.nav_host).getFragment<NavHostFragment>()
        val navController = navHost.navController

        //Build the navigation graph from the routes' MyNavPath annotations
        val startDestination = (NavRoute.Start::class.annotations.first() as MyNavigator.MyNavPath).path
        // The start path comes from the first annotation on NavRoute.Start, so that annotation
        // must be a MyNavPath or the cast throws; assigning the graph makes the controller open
        // that start destination.
        navController.graph = navController.createGraph(startDestination) {
            route<NavRoute.Start>()
            route<NavRoute.Home>()
            // A LongType argument with no default, like channelId here, is required when
            // navigating to this route.
            route<NavRoute.LiveChannel>(mapOf("channelId" to { type = NavType.LongType }))
            route<NavRoute.Login>()
            route<NavRoute.Settings>()
            route<NavRoute.Search>()
            route<NavRoute.MoviesHome>()
            route<NavRoute.SeriesHome>()
            route<NavRoute.LiveHome>()
            route<NavRoute.Favorites>()
            route<NavRoute.Profiles>()
            route<NavRoute.Account>()
            route<NavRoute.About>()
            route<NavRoute.TitledPage>(mapOf("title" to { type = NavType.StringType }))
            route<NavRoute.GroupChannel>(
                mapOf(
                    "channelId" to { type = NavType.LongType },
                    "groupId" to { type = NavType.LongType }
                )
            )
            // Every argument has a default, so the player can be opened with none; -1L is the
            // value used when no channel, category or profile is passed.
            route<NavRoute.LivePlayer>(
                mapOf(
                    "resumeLatestChannel" to { type = NavType.BoolType; defaultValue = false },
                    "channelId" to { type = NavType.LongType; defaultValue = -1L },
                    "categoryId" to { type = NavType.LongType; defaultValue = -1L },
                    "profileId" to { type = NavType.LongType; defaultValue = -1L }
                )
            )
            route<NavRoute.VodDetails>(
                mapOf(
                    "type" to { type = NavType.EnumType(Vod.Type::class.java) },
                    "vodId" to { type = NavType.LongType },
                    "withPlayback" to { type = NavType.BoolType; defaultValue = false }
                )
            )
            route<NavRoute.ActorDetails>(mapOf("actorId" to { type = NavType.LongType }))
            // profileUUID is the only nullable argument here, so a null UUID can be passed; dialog
            // defaults to false.
            route<NavRoute.ProfileEditor>(
                mapOf(
                    "type" to { type = NavType.StringType },
                    "profileUUID" to { type = NavType.StringType; nullable = true },
                    "dialog" to { type = NavType.BoolType; defaultValue = false }
                )
            )
            route<NavRoute.ChannelEpg>(mapOf("channelId" to { type = NavType.LongType }))
            route<NavRoute.GroupContent>(
                mapOf(
                    "groupId" to { type = NavType.LongType },
                    "type" to { type = NavType.EnumType(Vod.Type::class.java) }
                )
            )
            route<NavRoute.ChannelOptions>(mapOf("channelId" to { type = NavType.LongType }))
            route<NavRoute.VodInfo>(
                mapOf(
                    "vodId" to { type = NavType.LongType },
                    "type" to { type = NavType.EnumType(Vod.Type::class.java) }
                )
            )
            route<NavRoute.EpisodeDetails>(mapOf("episodeId" to { type = NavType.LongType }))
            route<NavRoute.VodPlayer>(
                mapOf(
                    "vodId" to { type = NavType.LongType },
                    "type" to { type = NavType.EnumType(Vod.Type::class.java) }
                )
            )
            route<NavRoute.Catchup>(mapOf("channelId" to { type = NavType.LongType }))
            route<NavRoute.GroupEditor>(mapOf("groupId" to { type = NavType.LongType }))
            route<NavRoute.Program>()
        }

        // authenticateUser runs each time the activity reaches RESUMED, and its coroutine is
        // cancelled when the activity drops below that state.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                app.authenticateUser(this@LegacyActivity)
            }
        }

        //Perform update check
        lifecycleScope.launch(Dispatchers.Main) {
            val updater: Updater by injection.instance()
            val appConfig: AppConfig by injection.instance()
            // The check runs on the IO dispatcher; a null result ends this coroutine without
            // showing anything.
            val result: UpdateInfo = withContext(Dispatchers.IO) { updater.check() } ?: return@launch
            // For example, a result version of 42 against a versionCode of 41 shows the dialog,
            // while 41 or lower does nothing.
            if (result.version > appConfig.versionCode) {
                //Update is available
                val context: Context = this@LegacyActivity
                MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog_Material3)
                    .also { builder ->
                        builder.setTitle(R.string.an_update_is_available)
                        // A non-null changelog is shown after a "Changelog:" heading; otherwise
                        // the default update_message string is used.
                        builder.setMessage(
                            result.changelog?.let {
                                "Changelog:\n$it"
                            } ?: context.getString(R.string.update_message)
                        )
                        // The empty handler is still needed so the dialog creates a positive
                        // button; its click listener is replaced once the dialog is shown.
                        builder.setPositiveButton(R.string.ok) { _, _ ->
                        }.setNegativeButton(R.string.later) { dialog, _ -> dialog.dismiss() }
                        //Set cancelable to false
                        builder.setCancelable(false)
                        // Because the dialog is not cancelable, back presses and outside touches
                        // do not reach this listener, and the Later button's dismiss() does not
                        // invoke it either.
                        builder.setOnCancelListener {
                            Toast.makeText(context, R.string.update_message, Toast.LENGTH_SHORT).show()
                        }
                        builder.create().also { dlg->
                            //The positive button starts the update instead of closing the dialog
                            dlg.setOnShowListener {
                                // getButton only returns the button after the dialog is shown,
                                // hence the OnShowListener; replacing the click listener skips the
                                // automatic dismiss, so the download starts before dismiss() is
                                // called.
                                dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                                    updater.download(this@LegacyActivity, result)
                                    dlg.dismiss()
                                }
                            }
                            dlg.show()
                        }
                    }
            }
        }

        // A deep link that starts the activity opens its route as one that reaches it later does
        onNewIntent(intent)
    }

    /**
     * Adds the destination described by the [MyNavigator.MyNavPath] annotation of [T]
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : NavRoute> NavGraphBuilder.route(
        arguments: Map<String, NavArgumentBuilder.() -> Unit> = emptyMap()
    ) {
        // The first annotation on T must be a MyNavPath, otherwise the cast throws while the graph
        // is built.
        val navPath = T::class.annotations.first() as MyNavigator.MyNavPath
        // When dialog is true the fragment class is cast to a DialogFragment subclass without a
        // check, which is why the warning is suppressed.
        val builder: NavDestinationBuilder<NavDestination> = if (navPath.dialog) {
            DialogFragmentNavigatorDestinationBuilder(
                provider[DialogFragmentNavigator::class],
                navPath.path,
                navPath.fragment as KClass<out DialogFragment>
            )
        } else {
            FragmentNavigatorDestinationBuilder(
                provider[FragmentNavigator::class],
                navPath.path,
                navPath.fragment
            )
        }
        // Each builder lambda sets the type, default or nullability of the argument with that
        // name.
        for ((key, value) in arguments) {
            builder.argument(key, value)
        }
        // Adds the finished destination to the graph being built.
        destination(builder)
    }

    /**
     * Any failure yields null through runCatching: missing data, an unknown type, or a missing or
     * non-numeric id. For example, type=series&episodeId=12 gives VodDetails(Series, 12, true),
     * and the true asks for playback.
     */
    suspend fun getStartRoute(intent: Intent?): NavRoute? = runCatching {
        val data = intent?.data ?: throw Exception("null data")
        val profileResolver: ProfileResolver by injection.instance()
        // Clearing the data means a later call with the same Intent object throws "null data" and
        // returns null, so a link is opened once.
        intent.data = null
        val profileUUID = data.getQueryParameter("profileUUID")
        // A missing profileUUID, or one that matches no profile, leaves profile null, and null is
        // then passed to CurrentProfile.set.
        val profile = profileResolver.getProfiles().firstOrNull { it.uuid == profileUUID }
        // CurrentProfile is set on the main thread before the route is built.
        withMainContext {
            CurrentProfile.set(profile)
        }
        // This when and the next one must accept the same type values; with "series", the
        // episodeId parameter becomes the vodId.
        val type = when (data.getQueryParameter("type")) {
            "movie" -> Vod.Type.Movies
            "series" -> Vod.Type.Series
            else -> error("Invalid data")
        }
        val vodId = when (data.getQueryParameter("type")) {
            "movie" -> data.getQueryParameter("movieId")!!.toLong()
            "series" -> data.getQueryParameter("episodeId")!!.toLong()
            else -> error("Invalid data")
        }
        NavRoute.VodDetails(type, vodId, true)
    }.getOrNull()

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Parsing suspends, so it runs in a coroutine and navigation then switches to the main
        // context; a null route means nothing happens.
        lifecycleScope.launch {
            val route = getStartRoute(intent) ?: return@launch
            withMainContext {
                route.navigate(this@LegacyActivity)
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // A local copy is needed because the field is cleared before the key-up check reads it.
        val lastKeyCode = this.lastKeyCode
        // A matching key-down event is consumed and keeps the stored code, so later matches are
        // consumed too. Any other event clears the code, so the key-up check can consume at most
        // one further event.
        if (lastKeyCode != null && event.keyCode == lastKeyCode && InputHelper.isKeyDown(event)) {
            return true
        }
        this.lastKeyCode = null
        // A matching key-up event is consumed once; the field was already cleared, so later events
        // pass through.
        if (lastKeyCode != null && event.keyCode == lastKeyCode && InputHelper.isKeyUp(event)) {
            return true
        }
        //Let the first fragment listening for keys handle the event
        val listener = getNavHostFragment().childFragmentManager.fragments
            .firstOrNull { it is View.OnKeyListener } as? View.OnKeyListener
        // The listener gets a null View; if it returns false the event falls through to the
        // default dispatch.
        if (listener != null && listener.onKey(null, event.keyCode, event)) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }


    override fun onPause() {
        // Stops suppression of a held key from carrying over after the activity is paused.
        lastKeyCode = null
        val manager: StateManager by injection.instance()
        // The StateManager is paused before super.onPause, and resumed in onResume before
        // super.onResume.
        manager.pause()
        super.onPause()
    }

    override fun onResume() {
        val manager: StateManager by injection.instance()
        manager.resume()
        super.onResume()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Glide's in-memory caches are dropped in full when the system reports low memory.
        Glide.get(this).clearMemory()
        Logger.log(Logger.DEFAULT, "onLowMemory")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Glide's memory cache is cleared in full at every trim level before Glide applies its own
        // trimming for that level.
        Glide.get(this).clearMemory()
        Glide.get(this).onTrimMemory(level)
        Logger.log(Logger.DEFAULT, "TRIM MEMORY LEVEL $level")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared pool is cleared after destruction so it stops holding recycled item views.
        recycledViewPool.clear()
    }

}

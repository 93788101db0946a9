/*
 * Starts the app: fills the global injection container with singletons, queues three one-shot
 * backup workers, and offers a sign-in check that sends a signed-out account to the login screen.
 * Bindings are lazy, so each object is built on its first lookup and shared afterwards;
 * SyncResolver receives AppConfig, ChannelResolver and Player in constructor order.
 */
package com.solsanor.iptv

import android.app.Application
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import catalog.CatalogResolver
import com.solsanor.iptv.utils.Updater
import com.solsanor.iptv.utils.work.UploadGroupsWorker
import com.solsanor.iptv.utils.work.UploadPlaybackWorker
import com.solsanor.iptv.utils.work.UploadPlaylistWorker
import core.AppConfig
import core.StateManager
import di.injection
import fr.nextv.domain.resolvers.ChannelResolver
import fr.nextv.domain.resolvers.EpgResolver
import fr.nextv.domain.resolvers.SyncResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import navigation.NavRoute
import navigation.navigate
import org.json.JSONObject
import org.kodein.di.DI
import org.kodein.di.bindSingleton
import org.kodein.di.instance
import playback.Player
import player.PlayerController
import profile.ProfileResolver
import settings.SettingsHelper

class NexTvApplication : Application(), Configuration.Provider {

    /**
     * Supplies WorkManager's configuration through Configuration.Provider; it is the default
     * builder, with no custom factory or executor.
     */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Assigned before the workers are enqueued, because the CloudSyncWorker subclasses resolve
        // their dependencies from injection when they run.
        injection = DI {
            bindSingleton { AppConfig(this@NexTvApplication) }
            bindSingleton { Updater(instance()) }
            bindSingleton { StateManager() }
            bindSingleton { ProfileResolver() }
            bindSingleton { SettingsHelper(this@NexTvApplication) }
            bindSingleton { ChannelResolver() }
            bindSingleton { EpgResolver() }
            bindSingleton { CatalogResolver() }
            bindSingleton { PlayerController() }
            bindSingleton { Player(instance()) }
            bindSingleton { SyncResolver(instance(), instance(), instance()) }
        }
        // The cloud backups run once at each start
        WorkManager.getInstance(this).enqueue(
            listOf(UploadGroupsWorker::class.java, UploadPlaybackWorker::class.java, UploadPlaylistWorker::class.java)
                .map { OneTimeWorkRequest.from(it) }
        )
    }

    /**
     * Asks the sign-in service whether the account is signed in; an account that is not, or a
     * service that can't be reached, leads to the login screen.
     */
    suspend fun authenticateUser(activity: LegacyActivity) {
        val config: AppConfig by injection.instance()
        // Every failure counts as signed out: a network error, a non-2xx answer (AppConfig.request
        // throws), unparsable JSON or a missing signedIn key all give false.
        val signedIn = withContext(Dispatchers.IO) {
            runCatching { JSONObject(config.request("/account")).getBoolean("signedIn") }.getOrDefault(false)
        }
        if (!signedIn) {
            // Runs back in the caller's context once withContext returns; launchSingleTop keeps a
            // second Login entry from stacking on top of an existing one.
            activity.getNavHostFragment().navController.navigate(NavRoute.Login) { launchSingleTop = true }
        }
    }
}

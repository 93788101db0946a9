/*
 * Base for the backup workers: a subclass supplies workInternal, and doWork turns its success into
 * WorkManager success and any failure into a retry.
 */
package com.solsanor.iptv.utils.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import di.injection
import fr.nextv.domain.resolvers.SyncResolver
import org.kodein.di.direct
import org.kodein.di.instance
import settings.SettingsHelper

/** A backup to the server; a failed one is tried again later. */
abstract class CloudSyncWorker(app: Context, params: WorkerParameters) : CoroutineWorker(app, params) {
    /**
     * Resolved on first access, when the worker runs, not when it is constructed.
     */
    val syncResolver: Lazy<SyncResolver> = lazy { injection.direct.instance() }

    abstract suspend fun workInternal(): kotlin.Result<Any>

    /** The playlist address kept in the settings. */
    fun loadPlaylist(): String = injection.direct.instance<SettingsHelper>().preferences.playlist

    /**
     * Result here is WorkManager's nested class, which is why workInternal spells out
     * kotlin.Result.
     */
    override suspend fun doWork(): Result = if (workInternal().isSuccess) Result.success() else Result.retry()
}

package com.solsanor.iptv.utils.work

import android.content.Context
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UploadPlaylistWorker(app: Context, params: WorkerParameters) : CloudSyncWorker(app, params) {

    override suspend fun workInternal(): kotlin.Result<Any> {
        // loadPlaylist() is also evaluated inside Dispatchers.IO, before the upload starts.
        return withContext(Dispatchers.IO) { syncResolver.value.uploadPlaylist(loadPlaylist()) }
    }
}

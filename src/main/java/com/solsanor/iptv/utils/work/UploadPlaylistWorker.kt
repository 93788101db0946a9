package com.solsanor.iptv.utils.work

import am.q0_2
import android.content.Context
import androidx.work.WorkerParameters
import kotlinx.coroutines.withContext

class UploadPlaylistWorker(app: Context, params: WorkerParameters) : CloudSyncWorker(app, params) {

    override suspend fun workInternal(): kotlin.Result<Any> {
        // loadPlaylist() is also evaluated inside q0_2.c, before the upload starts.
        return withContext(q0_2.c) { syncResolver.value.uploadPlaylist(loadPlaylist()) }
    }
}

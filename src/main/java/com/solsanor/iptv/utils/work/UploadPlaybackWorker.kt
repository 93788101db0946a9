package com.solsanor.iptv.utils.work

import android.content.Context
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UploadPlaybackWorker(app: Context, params: WorkerParameters) : CloudSyncWorker(app, params) {

    override suspend fun workInternal(): kotlin.Result<Any> {
        // The playback upload runs in Dispatchers.IO, and its Result is returned unchanged.
        return withContext(Dispatchers.IO) { syncResolver.value.uploadPlayback() }
    }
}

package com.solsanor.iptv.utils.work

import am.q0_2
import android.content.Context
import androidx.work.WorkerParameters
import kotlinx.coroutines.withContext

class UploadGroupsWorker(app: Context, params: WorkerParameters) : CloudSyncWorker(app, params) {

    override suspend fun workInternal(): kotlin.Result<Any> {
        // The upload runs in q0_2.c, and its Result is returned unchanged.
        return withContext(q0_2.c) { syncResolver.value.uploadGroups() }
    }
}

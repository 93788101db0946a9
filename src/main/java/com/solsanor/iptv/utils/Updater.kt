/*
 * Reads the server's update descriptor and hands the update's address to the system
 * DownloadManager.
 */
package com.solsanor.iptv.utils

import android.app.Activity
import android.app.DownloadManager
import android.net.Uri
import core.AppConfig
import org.json.JSONObject

data class UpdateInfo(val version: Long, val changelog: String?, val url: String)

class Updater(private val config: AppConfig) {
    /** The update descriptor of the server, or null when it can't be read. */
    fun check(): UpdateInfo? = runCatching {
        val json = JSONObject(config.request("/update"))
        // A null changelog in the JSON becomes null; a missing version or url throws inside
        // runCatching, so check returns null.
        UpdateInfo(json.getLong("version"), if (json.isNull("changelog")) null else json.getString("changelog"), json.getString("url"))
    }.getOrNull()

    fun download(activity: Activity, info: UpdateInfo) {
        activity.getSystemService(DownloadManager::class.java).enqueue(DownloadManager.Request(Uri.parse(info.url)))
    }
}

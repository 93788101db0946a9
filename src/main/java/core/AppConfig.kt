/*
 * Holds the version code and server address and makes blocking HTTP calls to that server;
 * StateManager records foreground state through pause and resume.
 */
package core

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.solsanor.iptv.R
import java.net.HttpURLConnection
import java.net.URL

class AppConfig(context: Context) {
    val versionCode = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    /** Address of the update, sign-in and sync services. */
    var serverAddress: String = context.getString(R.string.server_address)

    /** Reads [path] of the server, or posts [json] to it; throws unless the server answers 2xx. */
    fun request(path: String, json: String? = null): String {
        // The URL is serverAddress followed by path, as with /update or /sync/groups.
        val connection = URL(serverAddress + path).openConnection() as HttpURLConnection
        if (json != null) {
            // Without json, the connection keeps its default GET.
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(json.toByteArray()) }
        }
        // Throws IllegalStateException naming the code and path; network errors are thrown by the
        // connection itself.
        check(connection.responseCode in 200..299) { "HTTP ${connection.responseCode} for $path" }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }
}

/** Keeps whether the app is in the foreground. */
class StateManager {
    var inForeground = false
        /**
         * Only pause and resume change it, and it starts false.
         */
        private set

    fun pause() {
        inForeground = false
    }

    fun resume() {
        inForeground = true
    }
}

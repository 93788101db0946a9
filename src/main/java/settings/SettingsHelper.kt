/*
 * Reads the app's settings from the private settings SharedPreferences. The getters read on each
 * access, so committed edits show at once.
 */
package settings

import android.content.Context
import android.content.SharedPreferences

class SettingsHelper(context: Context) {
    val preferences = Preferences(context.getSharedPreferences("settings", Context.MODE_PRIVATE))

    class Preferences(val shared: SharedPreferences) {
        val formatTitles get() = shared.getBoolean("format_titles", false)

        /** The address of the provider's playlist. */
        val playlist get() = shared.getString("playlist", "")!!
    }
}

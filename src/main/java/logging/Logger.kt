/*
 * Writes info lines under the caller's tag, and errors with their throwable under DEFAULT.
 */
package logging

import android.util.Log

object Logger {
    const val DEFAULT = "IPTV"

    fun log(tag: String, text: String) = Log.i(tag, text)

    fun error(message: String, throwable: Throwable) = Log.e(DEFAULT, message, throwable)
}

/*
 * Stateless helpers for key actions and grid selection.
 */
package com.solsanor.iptv.utils

import android.view.KeyEvent
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView

/** Key and grid helpers. */
object InputHelper {
    fun isKeyDown(event: KeyEvent) = event.action == KeyEvent.ACTION_DOWN

    fun isKeyUp(event: KeyEvent) = event.action == KeyEvent.ACTION_UP

    /** Selects [item] in [gridView] when [adapter] holds it. */
    fun selectItem(adapter: ArrayObjectAdapter, gridView: BaseGridView, item: Any?) {
        // indexOf gives -1 for an item that is absent or not equal to any entry, and then the
        // selection stays as it was.
        val position = adapter.indexOf(item)
        if (position >= 0) {
            gridView.selectedPosition = position
        }
    }
}

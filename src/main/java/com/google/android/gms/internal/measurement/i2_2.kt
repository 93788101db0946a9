package com.google.android.gms.internal.measurement

import android.view.KeyEvent
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView

/** Key and grid helpers. */
object i2_2 {
    fun H(event: KeyEvent) = event.action == KeyEvent.ACTION_DOWN

    fun J(event: KeyEvent) = event.action == KeyEvent.ACTION_UP

    /** Selects [item] in [gridView] when [adapter] holds it. */
    fun h(adapter: ArrayObjectAdapter, gridView: BaseGridView, item: Any?) {
        val position = adapter.indexOf(item)
        if (position >= 0) {
            gridView.selectedPosition = position
        }
    }
}

package com.solsanor.iptv.scenes.live_tv.fragments

import androidx.leanback.widget.BaseGridView

/** The space between items; leanback 1.0 has a setter for it but no getter. */
var BaseGridView.itemSpacing: Int
    get() = verticalSpacing
    set(value) = setItemSpacing(value)

package com.solsanor.iptv.scenes.live_tv.fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import com.solsanor.iptv.databinding.DialogInputBinding

/**
 * A function object, so it can be passed wherever this inflater signature is expected.
 */
object DialogInputInflater : (LayoutInflater, ViewGroup?, Boolean) -> DialogInputBinding {

    /**
     * p3 is the attach-to-parent flag.
     */
    override fun invoke(p1: LayoutInflater, p2: ViewGroup?, p3: Boolean): DialogInputBinding {
        return DialogInputBinding.inflate(
            p1,
            p2,
            p3
        )
    }
}

/*
 * Exposes DialogInputBinding.inflate as a singleton function object, for code that takes a
 * (LayoutInflater, ViewGroup?, Boolean) binding factory.
 */
package com.solsanor.iptv.scenes.live_tv.fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import com.solsanor.iptv.databinding.DialogInputBinding

object DialogInputInflater : (LayoutInflater, ViewGroup?, Boolean) -> DialogInputBinding {

    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogInputBinding {
        return DialogInputBinding.inflate(
            inflater,
            parent,
            attachToParent
        )
    }
}

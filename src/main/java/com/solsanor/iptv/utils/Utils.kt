/*
 * Coroutine dispatcher shortcuts and small display and diff helpers. The several main-thread and
 * background names are aliases of two withContext calls.
 */
package com.solsanor.iptv.utils

import android.content.Context
import android.util.Size
import androidx.leanback.widget.DiffCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.TimeZone

/**
 * Suspends, runs block on Main, then resumes on the caller's dispatcher with the block's result.
 */
suspend fun <T> onMainThread(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

suspend fun <T> withMain(block: suspend CoroutineScope.() -> T): T = onMainThread(block)

suspend fun <T> withMainContext(block: suspend CoroutineScope.() -> T): T = onMainThread(block)

suspend fun <T> onMain(block: suspend CoroutineScope.() -> T): T = onMainThread(block)

/**
 * Uses Default, the pool meant for CPU work, not IO.
 */
suspend fun <T> onBackground(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Default, block)

suspend fun <T> withDefaultContext(block: suspend CoroutineScope.() -> T): T = onBackground(block)

/** The device's time zone. */
val defaultZone: TimeZone get() = TimeZone.currentSystemDefault()

/**
 * The pixel size from the context's display metrics, for example 1920 by 1080.
 */
fun screenSize(context: Context): Size = context.resources.displayMetrics.let { Size(it.widthPixels, it.heightPixels) }

/** Items of the leanback rows are data classes: equal items are the same and unchanged. */
val itemDiffCallback = object : DiffCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem

    override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
}

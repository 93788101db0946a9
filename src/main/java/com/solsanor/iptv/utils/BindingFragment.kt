/*
 * Base fragments that manage a binding's lifetime: onCreateView inflates the binding and calls
 * onBindingCreated, onViewCreated starts launchRestartableJobs under the view lifecycle, and
 * onDestroyView drops the reference. Subclasses override these hooks rather than the fragment
 * callbacks.
 */
package com.solsanor.iptv.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.solsanor.iptv.databinding.Binding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Has the same shape as the bindings' companion inflate functions; the base classes always pass
 * false for the boolean.
 */
typealias Inflate<B> = (LayoutInflater, ViewGroup?, Boolean) -> B

/** Runs [jobs] each time the view of [fragment] is started, cancelling them when it stops. */
private fun launchWhileStarted(fragment: Fragment, jobs: (CoroutineScope) -> Unit) {
    fragment.viewLifecycleOwner.lifecycleScope.launch {
        // repeatOnLifecycle runs the block each time the view reaches STARTED and cancels it on
        // stop; the outer job ends with the view lifecycle, so no job outlives the view.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { jobs(this) }
    }
}

/** A fragment whose view is a binding; [binding] is null while it has no view. */
abstract class BindingFragment<B : Binding>(private val inflate: Inflate<B>) : Fragment() {
    var binding: B? = null

    open fun onBindingCreated(binding: B) {}

    open fun launchRestartableJobs(scope: CoroutineScope) {}

    /** Called when the focus of the root view changes. */
    open fun onFocusChanged(hasFocus: Boolean) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with attach false, because the fragment manager adds the returned root itself.
        val binding = inflate(inflater, container, false)
        this.binding = binding
        binding.root.setOnFocusChangeListener { _, hasFocus -> onFocusChanged(hasFocus) }
        // Runs before onViewCreated, so the views are wired before any restartable job starts.
        onBindingCreated(binding)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = launchWhileStarted(this, ::launchRestartableJobs)

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super, so the views are not held once the view is gone; code that runs
        // later must handle null.
        binding = null
    }
}

/** A dialog fragment whose view is a binding; shown as a plain fragment, it has no dialog to set up. */
abstract class BindingDialogFragment<B : Binding>(private val inflate: Inflate<B>) : DialogFragment() {
    var binding: B? = null

    open fun onBindingCreated(binding: B, dialog: ComponentDialog) {}

    open fun launchRestartableJobs(restartableScope: CoroutineScope) {}

    /**
     * Converts dp to pixels and truncates: at density 1.5, dp(3) is 4.5, which gives 4.
     */
    fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = inflate(inflater, container, false)
        this.binding = binding
        (dialog as? ComponentDialog)?.let { onBindingCreated(binding, it) }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = launchWhileStarted(this, ::launchRestartableJobs)

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}

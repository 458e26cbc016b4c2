package com.belsaro.fragments

import androidx.lifecycle.Observer
import com.belsaro.helpers.Event

internal class FinishObserver(private val fragment: ErrorFragment) : Observer<Event<Boolean>> {
    override fun onChanged(event: Event<Boolean>) {
        // A null from consume() ends handling; only true finishes the activity.
        val consumed = event.consume()
        if (consumed == null) return
        if (consumed) {
            fragment.activity?.finish()
        }
    }
}

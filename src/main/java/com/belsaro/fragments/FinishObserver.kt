/*
 * Finishes the host activity when the consumed event value is true; a null or false value, or a
 * detached fragment, does nothing.
 */
package com.belsaro.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.belsaro.helpers.Event

internal class FinishObserver(private val fragment: Fragment) : Observer<Event<Boolean>> {
    override fun onChanged(event: Event<Boolean>) {
        val consumed = event.consume()
        if (consumed == null) return
        if (consumed) {
            fragment.activity?.finish()
        }
    }
}

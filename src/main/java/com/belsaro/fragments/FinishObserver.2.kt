package com.belsaro.fragments

import androidx.lifecycle.Observer
import com.belsaro.helpers.Event

/**
 * Finishes the host activity when a status event is consumed as true.
 */
internal class FinishObserver(private val fragment: TokenExpireFragment) : Observer<Event<Boolean>> {
	
	override fun onChanged(wasSuccessful: Event<Boolean>) {
		// A null from consume() or a false value does nothing.
		wasSuccessful.consume()?.let { success ->
			if (success) fragment.activity?.finish()
		}
	}
}

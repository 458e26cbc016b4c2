/*
 * Presses back on the fragment's activity once a consumed update event reports success.
 */
package com.belsaro.fragments

import androidx.lifecycle.Observer
import com.belsaro.helpers.Event

internal class BackPressObserver(private val fragment: TokenExpireFragment) : Observer<Event<Boolean>> {
	
	override fun onChanged(wasSuccessful: Event<Boolean>) {
		// A null from consume() does nothing.
		wasSuccessful.consume()?.let { success ->
			if (success) fragment.activity?.onBackPressed()
		}
	}
}

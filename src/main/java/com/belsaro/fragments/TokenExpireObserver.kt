/*
 * Navigates from the external page to the token-expiry screen when the consumed event value is
 * true; with no fragment view, or a null or false value, nothing happens.
 */
package com.belsaro.fragments

import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import com.belsaro.R
import com.belsaro.helpers.Event

internal class TokenExpireObserver(private val fragment: ExternalPageFragment) : Observer<Event<Boolean>> {
    override fun onChanged(event: Event<Boolean>) {
        val consumed = event.consume()
        if (consumed == null) return
        if (consumed) {
            fragment.view?.findNavController()
                ?.navigate(R.id.action_externalPageFragment_to_tokenExpireFragment)
        }
    }
}

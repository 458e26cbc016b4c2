package com.belsaro.fragments

import androidx.lifecycle.Observer
import com.belsaro.Belsaro
import com.belsaro.helpers.Event
import com.belsaro.viewmodel.TokenExpireViewModel

/**
 * Hands the result listener an UpdateTokenHandler bound to this fragment's viewModel when expiry
 * is reported.
 */
internal class TokenExpiredObserver(private val fragment: TokenExpireFragment) :
	Observer<Event<Boolean>> {
	
	override fun onChanged(isExpired: Event<Boolean>) {
		// Only a consumed true triggers onTokenExpired, so one event calls the listener at most
		// once.
		isExpired.consume()?.let {
			if (it) {
				Belsaro.getInstance().config.onBelsaroResultListener.onTokenExpired(
					TokenExpireViewModel.UpdateTokenHandler(fragment.viewModel)
				)
			}
		}
	}
}

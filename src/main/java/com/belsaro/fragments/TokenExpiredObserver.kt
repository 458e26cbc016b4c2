package com.belsaro.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.belsaro.Belsaro
import com.belsaro.helpers.Event
import com.belsaro.viewmodel.UserTokenViewModel

/**
 * Hands the result listener an UpdateTokenHandler bound to this fragment's UserTokenViewModel
 * when expiry is reported.
 */
internal class TokenExpiredObserver(private val fragment: Fragment) :
	Observer<Event<Boolean>> {
	
	override fun onChanged(isExpired: Event<Boolean>) {
		// Only a consumed true triggers onTokenExpired, so one event calls the listener at most
		// once.
		isExpired.consume()?.let {
			if (it) {
				Belsaro.getInstance().config.onBelsaroResultListener.onTokenExpired(
					UserTokenViewModel.UpdateTokenHandler(ViewModelProviders.of(fragment)[UserTokenViewModel::class.java])
				)
			}
		}
	}
}

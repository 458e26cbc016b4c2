/*
 * Shows the token-expired screen. It posts an expiry event at start, then reacts to expiry,
 * update-success and close events through three observers. The close area only posts a close
 * event.
 */
package com.belsaro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.belsaro.R
import com.belsaro.helpers.Event
import com.belsaro.viewmodel.UserTokenViewModel

class TokenExpireFragment : Fragment() {
	lateinit var viewModel: UserTokenViewModel
	
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_token_expire, container, false)
	}
	
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		
		// Scoped to this fragment, so TokenExpiredObserver's lookup on the same fragment returns
		// this instance.
		viewModel = ViewModelProviders.of(this)[UserTokenViewModel::class.java]
		
		// Set before observing, so the expiry observer receives it once the view is active.
		viewModel.expiredEvent.value = Event(true)
		
		// All three observers run only after viewModel is assigned above.
		viewModel.expiredEvent.observe(viewLifecycleOwner, TokenExpiredObserver(this))
		viewModel.updateSuccess.observe(viewLifecycleOwner, BackPressObserver(this))
		viewModel.closeEvent.observe(viewLifecycleOwner, FinishObserver(this))
		
		// Non-null here because onCreateView has already returned the inflated layout.
		this.view!!.findViewById<ConstraintLayout>(R.id.successToolbarCloseHolder)
			.setOnClickListener {
				viewModel.closeEvent.value = Event(true)
			}
	}
}

/*
 * Turns the outcome of an account fetch into UI signals. A success sets linkedState to true, and
 * any failure posts Event(true) on failureEvent; the account and the error are not used.
 */
package com.belsaro.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.api.model.Account
import com.belsaro.helpers.Event

class AccountLinkViewModel : ViewModel() {
    val linkedState = MutableLiveData<Boolean>()
    val failureEvent = MutableLiveData<Event<Boolean>>()

    fun onAccountFetched(account: Account) {
        linkedState.value = true
    }

    fun onAccountFetchFailed(error: Throwable) {
        postFailure()
    }

    private fun postFailure() {
        failureEvent.value = Event(true)
    }
}

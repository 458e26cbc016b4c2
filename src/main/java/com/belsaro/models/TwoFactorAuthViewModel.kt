/*
 * Each public method starts an Api call and returns nothing. A successful call writes its result
 * into a LiveData field, and a failed call posts an error Event, so observers react to the fields
 * rather than to return values.
 */
package com.belsaro.models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.api.Api
import com.belsaro.api.requests.AccountRequest
import com.belsaro.api.requests.TwoFactorRequest
import com.belsaro.api.responses.AccountResponse
import com.belsaro.helpers.Event

private const val TAG = "TwoFactorAuthViewModel"

class TwoFactorAuthViewModel : ViewModel() {

  /**
   * Both getAccount and putAccount write this, so it holds whichever response arrived last.
   */
  val account = MutableLiveData<AccountResponse>()

  val twoFactorSent = MutableLiveData<Boolean>()

  /**
   * Every failure from the three calls sets a new Event(true), and the Boolean inside is always
   * true.
   */
  val showErrorFragment = MutableLiveData<Event<Boolean>>()

  fun postTwoFactor(accountId: String, request: TwoFactorRequest) {
    Api.getInstance().postTwoFactorAuth(
      accountId = accountId,
      twoFactor = request,
      onSuccess = { twoFactorSend() },
      onError = ::handleError
    )
  }

  /**
   * Only this flag is set to true, and nothing in this class resets it to false.
   */
  fun twoFactorSend() {
    twoFactorSent.value = true
  }

  fun putAccount(accountId: String, request: AccountRequest) {
    Api.getInstance().putAccount(
      accountId = accountId,
      account = request,
      onSuccess = { account.value = it },
      onError = ::handleError
    )
  }

  fun getAccount(accountId: String) {
    Api.getInstance().getAccount(
      userId = accountId,
      onSuccess = { account.value = it },
      onError = ::handleError
    )
  }

  private fun handleError(t: Throwable) {
    showErrorFragment.value = Event(true)
  }
}

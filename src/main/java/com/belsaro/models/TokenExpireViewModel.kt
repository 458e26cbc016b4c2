/*
 * Drives a token-expired screen through three LiveData events. requestToken asks the host listener
 * for a new token, installs it and then signals goBack.
 */
package com.belsaro.models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.Belsaro
import com.belsaro.api.Api
import com.belsaro.helpers.Event

internal class TokenExpireViewModel: ViewModel() {
  val requestToken = MutableLiveData<Event<Boolean>>()
  val goBack = MutableLiveData<Event<Boolean>>()
  val closeApp = MutableLiveData<Event<Boolean>>()

  /**
   * Only raises the signal; the request itself happens in requestToken.
   */
  fun needToRequestToken() {
    requestToken.value = Event(true)
  }

  fun requestToken() {
    Belsaro.getInstance().config.onBelsaroResultListener.onTokenExpired({
      Api.instance.updateToken(it)
      goBack.value = Event(true)
    })
  }

  fun closeApp() {
    closeApp.value = Event(true)
  }
}

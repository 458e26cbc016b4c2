/*
 * Applies a token from the host to the Api. If no exception is thrown, it fires updateSuccess. Any
 * exception reports EXPIRED_TOKEN to the host listener and then fires expiredEvent.
 */
package com.belsaro.viewmodel

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.Belsaro
import com.belsaro.BelsaroErrorType
import com.belsaro.api.Api
import com.belsaro.helpers.Event

class UserTokenViewModel : ViewModel() {
    val updateSuccess = MutableLiveData<Event<Boolean>>()
    val expiredEvent = MutableLiveData<Event<Boolean>>()
    val closeEvent = MutableLiveData<Event<Boolean>>()

    fun attemptUpdateToken(userToken: String) {
        try {
            Api.instance.updateTokenWithUserToken(userToken)
            updateSuccess.value = Event(true)
        } catch (e: Exception) {
            // The host listener runs on a background thread. The LiveData update is posted to the
            // main looper because setValue is only allowed there.
            AsyncTask.execute {
                Belsaro.getInstance().config.onBelsaroResultListener.onError(BelsaroErrorType.EXPIRED_TOKEN)
                Handler(Looper.getMainLooper()).post { expiredEvent.value = Event(true) }
            }
        }
    }

    /**
     * Handed to the host's onTokenExpired: the token the host returns is applied through
     * attemptUpdateToken.
     */
    class UpdateTokenHandler(private val viewModel: UserTokenViewModel) : (String) -> Unit {
        override fun invoke(userToken: String) {
            viewModel.attemptUpdateToken(userToken)
        }
    }
}

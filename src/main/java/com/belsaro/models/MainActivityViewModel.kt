/*
 * Holds the main screen's state as LiveData and drives authentication. init either raises
 * tokenRefreshNeeded or applies the configured user token. Once a token is in place, tokenResponse
 * becomes true. getClientId and getToken post their results to clientId and tokenResponse, and any
 * failure raises showErrorFragment. The age, partner and account fields are set by callers.
 */
package com.belsaro.models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.Belsaro
import com.belsaro.BelsaroErrorType
import com.belsaro.api.Api
import com.belsaro.api.requests.TokenRequest
import com.belsaro.api.responses.AccountResponse
import com.belsaro.api.responses.ListResponse
import com.belsaro.helpers.Event

private const val TAG = "MainActivityViewModel"

internal class MainActivityViewModel : ViewModel() {

    val ageFrom = MutableLiveData<Int>()
    val ageTo = MutableLiveData<Int>()
    val dataPartner = MutableLiveData<ListResponse.DataProvider>()
    val tokenResponse = MutableLiveData<Boolean>()
    val clientId = MutableLiveData<String>()
    val username = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    val account = MutableLiveData<AccountResponse>()
    val accountId = MutableLiveData<String>()
    val showErrorFragment = MutableLiveData<Event<Boolean>>()
    val tokenRefreshNeeded = MutableLiveData<Event<Boolean>>()

    /**
     * minAge may be null and clears ageFrom, while ageTo always receives a value.
     */
    fun setAge(minAge:Int?, maxAge:Int) {
        this.ageFrom.value = minAge
        this.ageTo.value = maxAge
    }

    fun setDataPartner(dataProvider:ListResponse.DataProvider) {
        this.dataPartner.value = dataProvider
    }

    /**
     * Sends a "register" request that carries the client id. On success only tokenResponse is set,
     * and the response body is not read.
     */
    fun getToken(clientId: String) {
        val body = TokenRequest("register",TokenRequest.Payload(clientId))
        Api.instance.getToken(body,
                onResult = {
                    tokenResponse.value = true
                },
                onError = {
                    handleError(it)
                }
        )
    }

    fun getClientId(pluginKey: String) {
        Api.instance.getClientId(pluginKey, onResult = {
            clientId.value = it.client
        }, onError = {
            handleError(it)
        })
    }
    
    fun tokenNeedRefresh() {
      tokenRefreshNeeded.value = Event(true)
    }

    /**
     * Without a user token a new one is requested (see MainActivity.observeToken); otherwise the
     * configured token is applied directly.
     */
    fun init() {
        if (Belsaro.getInstance().config.userToken == null) tokenNeedRefresh() else extractWorker()
    }

    /**
     * Delegates to the host's listener. tokenResponse is set only when that listener calls back
     * with a token, which is then installed.
     */
    fun handleTokenExpire() {
        Belsaro.getInstance().config.onBelsaroResultListener.onTokenExpired({
            Api.instance.updateToken(it)
            tokenResponse.value = true
        })
    }

    /**
     * Without a user token nothing happens. If installing the token throws, the host receives
     * EXPIRED_TOKEN and tokenResponse stays unset.
     */
    fun extractWorker() {
        Belsaro.getInstance().config.userToken?.let {
            try {
                Api.instance.updateTokenWithUserToken(it)
                tokenResponse.value = true
            }catch (e: Exception) {
                Belsaro.getInstance().config.onBelsaroResultListener.onError(BelsaroErrorType.EXPIRED_TOKEN)
            }
        }
    }

    private fun handleError(t: Throwable) {
        showErrorFragment.value = Event(true)
    }

}

/*
 * Holds the account being viewed or edited and runs create, update, load and delete calls through
 * the shared Api client. Each success writes the returned account to the account LiveData, and
 * every failure goes through handleError, which posts a one-time event to show the error screen.
 * Deletion also notifies the host app's result listener before it signals navigation.
 */
package com.belsaro.models

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.Belsaro
import com.belsaro.api.Api
import com.belsaro.api.requests.AccountRequest
import com.belsaro.api.responses.AccountResponse
import com.belsaro.helpers.Event

private const val TAG = "DataPartnerViewModel"

class DataPartnerViewModel: ViewModel() {

    val account: MutableLiveData<AccountResponse> = MutableLiveData()
    /**
     * Wrapped in Event so each navigation or error signal is consumed once through
     * consume().
     */
    val goToDeletionSuccessful = MutableLiveData<Event<Boolean>>()
    val showErrorFragment = MutableLiveData<Event<Boolean>>()

    fun postAccount(accountRequest: AccountRequest) {
        Api.getInstance()
                .postAccount(accountRequest, { account.value = it }, { handleError(it) })
    }

    fun putAccount(accountId: String, accountRequest: AccountRequest) {
        Api.getInstance()
                .putAccount(accountId, accountRequest, {
                    account.value = it
                    Log.e(TAG, "putAccount success")
                }, { handleError(it) })
    }

    fun getAccount(accountId: String) {
        Api.getInstance()
                .getAccount(accountId, { response: AccountResponse -> account.value = response }, { handleError(it) })

    }

    /**
     * The throwable is not inspected, so every failure type produces the same error-screen event.
     */
    private fun handleError(t: Throwable) {
        showErrorFragment.value = Event(true)
    }

    fun confirmAccountDeletion(accountId: String) {
        Api.getInstance().deleteAccount(accountId,
                {
                    val onBelsaroResultListener = Belsaro.getInstance().config.onBelsaroResultListener
                    // A missing user id reaches the listener as an empty string, never null.
                    val userId = Api.getInstance().userId ?: ""
                    // The data partner comes from the last account stored in account; if none was
                    // loaded, an empty string is passed.
                    onBelsaroResultListener.onAccountRemoved(accountId, userId, account.value?.data_partner ?: "")
                    // This is set after the listener call, so navigation follows the notification.
                    goToDeletionSuccessful.value = Event(true)
                }, {
            handleError(it) })
    }

}

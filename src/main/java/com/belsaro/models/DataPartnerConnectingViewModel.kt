/*
 * Loads one account through the shared Api client and publishes it in the account LiveData;
 * failures are dropped by the empty failure callback.
 */
package com.belsaro.models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.api.Api
import com.belsaro.api.responses.AccountResponse

private const val TAG = "ConnectingViewModel"

class DataPartnerConnectingViewModel: ViewModel() {
    val account: MutableLiveData<AccountResponse> = MutableLiveData()

    fun getAccount(accountId: String) {
        Api.getInstance().getAccount(accountId, { response: AccountResponse -> account.value = response }, { })
    }
}

/*
 * Turns account status updates into one-time connected and error notifications to the configured
 * result listener. Two flags per account id record whether each event was already reported. A
 * PENDING or AUTHENTICATING status resets both, so a retried account can be reported again.
 */
package com.belsaro.viewmodel

import com.belsaro.Belsaro
import com.belsaro.api.model.Account
import com.belsaro.api.model.AccountStatus

object AccountStatusTracker {
    private val connectedAccounts = mutableMapOf<String, Boolean>()
    private val erroredAccounts = mutableMapOf<String, Boolean>()

    fun onAccountUpdated(account: Account, previousAccount: Account?) {
        val status = account.status
        val previousStatus = previousAccount?.status

        if (status == AccountStatus.PENDING || status == AccountStatus.AUTHENTICATING) {
            connectedAccounts[account.id!!] = false
        }
        // Fires only on entering EXTRACTING_DATA or DONE from another state. PENDING to
        // EXTRACTING_DATA notifies, while EXTRACTING_DATA to DONE does not.
        if (connectedAccounts[account.id!!] != true && previousStatus != AccountStatus.EXTRACTING_DATA && previousStatus != AccountStatus.DONE && (status == AccountStatus.EXTRACTING_DATA || status == AccountStatus.DONE)) {
            Belsaro.getInstance().config.onBelsaroResultListener.onAccountConnected(account.id!!, account.user!!, account.dataPartner!!)
            connectedAccounts[account.id!!] = true
        }
        if (status == AccountStatus.PENDING || status == AccountStatus.AUTHENTICATING) {
            erroredAccounts[account.id!!] = false
        }
        if (erroredAccounts[account.id!!] != true && previousStatus != AccountStatus.ERROR && status == AccountStatus.ERROR) {
            Belsaro.getInstance().config.onBelsaroResultListener.onAccountError(account.id!!, account.user!!, account.dataPartner!!)
            erroredAccounts[account.id!!] = true
        }
    }
}

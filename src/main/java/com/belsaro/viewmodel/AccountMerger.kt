package com.belsaro.viewmodel

import com.belsaro.api.model.Account

/**
 * Merges a freshly fetched account with the earlier copy of the same account: a field that the new
 * response leaves out keeps its earlier value. The error code is not carried over, since its
 * absence means the account has no error now.
 */
object AccountMerger {
    fun merge(account: Account, previous: Account?) {
        if (previous == null) return
        account.user = account.user ?: previous.user
        account.dataPartner = account.dataPartner ?: previous.dataPartner
        account.status = account.status ?: previous.status
        account.statusDetail = account.statusDetail ?: previous.statusDetail
        account.mfaType = account.mfaType ?: previous.mfaType
        account.mfaMessage = account.mfaMessage ?: previous.mfaMessage
        account.payDistribution = account.payDistribution ?: previous.payDistribution
        account.suggestedPayDistribution = account.suggestedPayDistribution ?: previous.suggestedPayDistribution
    }
}

/*
 * Callback that writes a received AccountList into the fragment's account model, reaching the
 * fragment through the observer that created it.
 */
package com.belsaro.fragments

import com.belsaro.api.model.AccountList

class AccountsUpdateFunction(private val observer: AccountsObserver) : (AccountList) -> Unit {

    override fun invoke(accountList: AccountList) {
        observer.listFragment.accountModel.accounts.value = accountList
    }

}

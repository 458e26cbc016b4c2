/*
 * On a true completion signal, requests the account list, which AccountsUpdateFunction then stores
 * in the account model.
 */
package com.belsaro.fragments

import androidx.lifecycle.Observer

class AccountsObserver(val listFragment: ListFragment) : Observer<Boolean> {

    override fun onChanged(completed: Boolean) {
        if (completed) {
            listFragment.listModel.getAccountList(AccountsUpdateFunction(this))
        }
    }

}

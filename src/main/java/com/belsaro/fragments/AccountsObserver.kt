package com.belsaro.fragments

import androidx.lifecycle.Observer

class AccountsObserver<T>(val listFragment: ListFragment) : Observer<Boolean> {

    override fun onChanged(isInitializing: Boolean) {
        // Accounts are fetched only when the flag turns true; false is ignored.
        if (isInitializing) {
            listFragment.listModel.getAccountList(AccountsUpdateFunction(this))
        }
    }

}

/*
 * Positive button of the remove dialog: deletes the fragment's account through its AccountModel,
 * whichever button index arrives.
 */
package com.belsaro.fragments

import android.content.DialogInterface

internal class RemoveClickListener(private val fragment: DataPartnerAlreadySuccessFragment, private val accountId: String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.viewModel.deleteAccount(accountId)
    }
}

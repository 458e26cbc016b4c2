/*
 * Updates the partner login screen from each account status the fragment observes. An error marks
 * both inputs red, resets the connect button and its progress background, and shows a warning
 * chosen by the fragment's phone-validation flag. Pending or authenticating statuses ask the view
 * model for the account again. The 2FA and extraction statuses store the account before
 * navigating.
 */
package com.belsaro.fragments

import android.os.Handler
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import com.belsaro.MainActivity
import com.belsaro.R
import com.belsaro.api.responses.AccountResponse
import com.belsaro.helpers.fromDpToPx

/**
 * Reads and changes the fragment's binding, view model and navigation directly on every update.
 */
class AccountStatusObserver(private val fragment: DataPartnerFragment) : Observer<AccountResponse> {
    override fun onChanged(account: AccountResponse) {
        if (account.status == "error") {
            fragment.redBorderEditText()
            fragment.redBorderPasswordEditText()
            fragment.binding.warningText.visibility = View.VISIBLE
            fragment.binding.btnConnect.text = fragment.getString(R.string.connect)
            fragment.binding.btnConnect.isEnabled = true

            // Setting the width to 0 shrinks the progress background, and assigning layoutParams
            // back applies the new width.
            val layoutParams = fragment.binding.btnConnectProgressBgView.layoutParams
            layoutParams.width = 0
            fragment.binding.btnConnectProgressBgView.layoutParams = layoutParams
            fragment.binding.btnConnectProgressBgView.visibility = View.INVISIBLE

            // Cloning the holder's current constraints keeps every other link and changes only the
            // phone layout's top, 30 dp below the warning, turned into pixels with the fragment's
            // resources.
            val cloneConstraints = ConstraintSet()
            cloneConstraints.clone(fragment.binding.partnerHolder)
            cloneConstraints.connect(
                R.id.phoneEditLayout,
                ConstraintSet.TOP, R.id.warningText,
                ConstraintSet.BOTTOM, 30.fromDpToPx(fragment.resources).toInt()
            )
            cloneConstraints.applyTo(fragment.binding.partnerHolder)

            if (fragment.phoneValidation) {
                fragment.binding.warningText.text = fragment.getString(R.string.warning_text_phone)
            } else {
                fragment.binding.warningText.text = fragment.getString(R.string.warning_text_email)
            }
        }

        if (account.status == "pending" || account.status == "authenticating") {
            val accountId = account.id
            accountId?.let {
                // Runs 3000 ms later on this thread's looper; once the view is gone it checks no
                // more, and the view made again checks anew with the account it observes.
                Handler().postDelayed({
                    // while the account is pending or authenticating, check again in 3 seconds
                    if (fragment.view != null) fragment.viewModel.getAccount(accountId)
                }, 3000)
            }
        } else if (account.status == "awaiting_2fa") {
            (fragment.activity as? MainActivity)?.viewModel?.account?.value = account
            (fragment.activity as? MainActivity)?.viewModel?.accountId?.value = account.id
            // If the activity is not a MainActivity, the view model writes are skipped but
            // navigation still runs.
            fragment.navigateToTwoFactorAuth()
        } else if (account.status == "extracting_data") {
            (fragment.activity as? MainActivity)?.viewModel?.account?.value = account
            (fragment.activity as? MainActivity)?.viewModel?.accountId?.value = account.id
            fragment.navigateToConnecting()
        }
    }
}

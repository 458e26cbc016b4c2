/*
 * Routes a tap on a partner row to the next screen. Rows needing feedback do one of three things:
 * focus the search box, hand the typed text to a configured callback and close the activity, or
 * open the feedback form. Item-list rows reopen the list screen with that partner's ids as
 * arguments. All other rows first publish the partner and account to the shared models. They then
 * pick a destination from the disabled flag, the row status and, for extracting or done rows, the
 * account's status detail. Every navigation is skipped when the fragment has no view.
 */
package com.belsaro.fragments

import android.os.Bundle
import androidx.appcompat.widget.AppCompatEditText
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.Belsaro
import com.belsaro.BelsaroMainActivity
import com.belsaro.R
import com.belsaro.adapters.PartnersAdapter
import com.belsaro.api.model.AccountStatus
import com.belsaro.api.model.AccountStatusDetail
import com.belsaro.viewmodel.PartnerInfo

class RowClickHandler(private val listFragment: ListFragment) : (PartnersAdapter.PartnerItem) -> Unit {

    override fun invoke(item: PartnersAdapter.PartnerItem) {
        // hasQuery decides which of the three feedback outcomes applies.
        val isQueryTyped = listFragment.listModel.hasQuery()
        if (item.needsFeedback) {
            val onAddIncomeSourceLinkClicked = Belsaro.getInstance().config.onAddIncomeSourceLinkClicked
            // With no query typed, the user is pointed at the search box at the top of the list
            // instead of leaving the screen.
            if (!isQueryTyped) {
                listFragment.requireView().findViewById<AppCompatEditText>(R.id.searchEditText).requestFocus()
                listFragment.requireView().findViewById<RecyclerView>(R.id.listDataPartnersRecyclerView)
                    .smoothScrollToPosition(0)
            } else if (onAddIncomeSourceLinkClicked != null) {
                // The callback gets the raw search text; the activity finishes only when it is a
                // BelsaroMainActivity, because of the safe cast.
                onAddIncomeSourceLinkClicked.invoke(
                    listFragment.requireView().findViewById<AppCompatEditText>(R.id.searchEditText).text.toString()
                )
                (listFragment.activity as? BelsaroMainActivity)?.finish()
            } else {
                // Without a configured callback, the in-app feedback form is shown instead.
                listFragment.view?.let {
                    val navController = Navigation.findNavController(it)
                    navController.navigate(R.id.action_listFragment_to_feedbackFormFragment)
                }
            }
        } else if (item.dataPartner.isItemList) {
            // integrationId is put as null when the partner has no items object.
            val bundle = Bundle().apply {
                putString("singlePlatformId", item.dataPartner.id)
                putString("integrationId", item.dataPartner.items?.integration)
            }
            listFragment.view?.let {
                val navController = Navigation.findNavController(it)
                // Reopens the list screen itself, passing the bundle as its arguments.
                navController.navigate(R.id.action_listFragment_to_listFragment, bundle)
            }
        } else {
            listFragment.getAppModel().apply {
                // These values are set before any navigation below, so the shared models already
                // hold this row when the next screen starts.
                partnerData.value = PartnerInfo(
                    item.dataPartner,
                    item.status,
                    item.statusMessage,
                    item.accountId,
                    item.subStatus,
                    item.errorNote
                )
                accountId.value = item.accountId
            }

            // The selected account becomes null when no account id matches the row's accountId.
            val clickedOnAccount = listFragment.listModel.accountResponse?.results?.firstOrNull { accountDetails ->
                accountDetails.id == item.accountId
            }
            // Storing the match, or null, replaces whatever account an earlier tap selected.
            listFragment.accountModel.account.value = clickedOnAccount
            clickedOnAccount?.id?.let { listFragment.accountModel.loadAccount(it) } // read afresh, so that connecting polls on

            // The disabled flag is checked before status, so a disabled partner opens the disabled
            // screen whatever its status.
            if (item.dataPartner.isDisabled) {
                listFragment.view?.let {
                    Navigation.findNavController(it).navigate(R.id.action_listFragment_to_disabledFragment)
                }
            } else if (item.status == AccountStatus.EXTRACTING_DATA || item.status == AccountStatus.DONE) {
                // For extracting or done accounts the status detail picks the screen, and unlisted
                // details fall through to the error screen.
                when (clickedOnAccount?.statusDetail) {
                    // When no result matched, clickedOnAccount is null, so the detail is null and
                    // the tap lands on the error screen through else.
                    AccountStatusDetail.ITEM_SIGNIN_PDS_READER -> {
                        listFragment.view?.let {
                            Navigation.findNavController(it).navigate(R.id.action_listFragment_to_dataPartnerPDSFragment)
                        }
                    }
                    // This detail and the data-system or reconnect details below all open the same
                    // connecting screen.
                    AccountStatusDetail.ITEM_SIGNIN_PDS_WRITER_SYSTEM -> {
                        listFragment.view?.let {
                            Navigation.findNavController(it)
                                .navigate(R.id.action_listFragment_to_dataPartnerConnectingFragment)
                        }
                    }
                    AccountStatusDetail.ITEM_DATA_SYSTEM,
                    AccountStatusDetail.ITEM_SIGNIN_RECONNECT -> {
                        listFragment.view?.let {
                            Navigation.findNavController(it)
                                .navigate(R.id.action_listFragment_to_dataPartnerConnectingFragment)
                        }
                    }
                    // Only these details pass the account status string to the success
                    // screen.
                    AccountStatusDetail.ITEM_DATA_READER,
                    AccountStatusDetail.ITEM_UNAVAILABLE_SYSTEM -> {
                        val bundle = Bundle().apply {
                            // Only EXTRACTING_DATA or DONE rows reach here, so the string is built
                            // from one of those two statuses.
                            putString("accountStatus", item.status.toString())
                        }
                        listFragment.view?.let {
                            Navigation.findNavController(it)
                                .navigate(R.id.action_listFragment_to_dataPartnerAlreadySuccessFragment, bundle)
                        }
                    }
                    else -> {
                        listFragment.view?.let {
                            Navigation.findNavController(it)
                                .navigate(R.id.action_listFragment_to_dataPartnerAlreadyErrorFragment)
                        }
                    }
                }
            } else if (item.status == AccountStatus.PENDING ||
                item.status == AccountStatus.AUTHENTICATING ||
                item.status == AccountStatus.SUBMITTING_MFA
            ) {
                // Statuses still in progress share the connecting screen with the writer-system,
                // data-system and reconnect details above.
                listFragment.view?.let {
                    Navigation.findNavController(it)
                        .navigate(R.id.action_listFragment_to_dataPartnerConnectingFragment)
                }
            } else if (item.status == AccountStatus.AWAITING_MFA) {
                // An account waiting on a multi-factor step opens the MFA screen.
                listFragment.view?.let {
                    Navigation.findNavController(it).navigate(R.id.action_listFragment_to_dataPartnerMfaFragment)
                }
            } else if (item.status == AccountStatus.ERROR) {
                // ERROR opens the same error screen used for unlisted status details above.
                listFragment.view?.let {
                    Navigation.findNavController(it)
                        .navigate(R.id.action_listFragment_to_dataPartnerAlreadyErrorFragment)
                }
            } else {
                // Any other status, including a null status for a row with no account activity,
                // opens the login screen.
                listFragment.view?.let {
                    Navigation.findNavController(it).navigate(R.id.action_listFragment_to_dataPartnerLoginFragment)
                }
            }
        }
    }

}

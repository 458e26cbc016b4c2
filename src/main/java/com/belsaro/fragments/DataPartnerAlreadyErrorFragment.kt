/*
 * Shows an error screen for a data partner account and lets the user retry the connection or
 * remove the account. The fragment inflates its layout, then in onActivityCreated wires observers
 * on the shared LinkViewModel and AccountModel and on Api.instance. The observers for partner data
 * and account errors store what they receive in dataPartner and screenMessage, then call
 * refreshViews, which picks the error text from that state. Navigation away is driven by one-shot
 * events: request failure, token expiry and account removal. Removal goes through a confirmation
 * dialog whose positive button calls accountModel.deleteAccount.
 */
package com.belsaro.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import com.belsaro.Belsaro
import com.belsaro.BelsaroMainActivity
import com.belsaro.R
import com.belsaro.api.Api
import com.belsaro.api.model.InstitutionList.Institution
import com.belsaro.api.model.ItemStatus
import com.belsaro.api.model.ScreenMessage
import com.belsaro.helpers.ErrorMessages
import com.belsaro.helpers.ImageLoader
import com.belsaro.helpers.buildLogoUrl
import com.belsaro.viewmodel.AccountModel
import com.belsaro.viewmodel.LinkViewModel
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject

class DataPartnerAlreadyErrorFragment : Fragment() {

    /**
     * Both models are taken from the hosting BelsaroMainActivity, so other screens in the same
     * activity share their state.
     */
    private lateinit var appModel: LinkViewModel
    private lateinit var accountModel: AccountModel

    /**
     * The latest value from accountModel.error; while it is non-null it takes priority over
     * per-account error codes in refreshViews.
     */
    private var screenMessage: ScreenMessage? = null
    private var dataPartner: Institution? = null

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_data_partner_already_error, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Draw this screen above sibling views
        ViewCompat.setTranslationZ(view, 1f)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        appModel = ViewModelProviders.of(activity as BelsaroMainActivity).get(LinkViewModel::class.java)

        accountModel = activity!!.run {
            ViewModelProviders.of(activity as BelsaroMainActivity).get(AccountModel::class.java)
        }
        // The event is consumed, so a re-delivered LiveData value does not navigate a second time.
        accountModel.requestFailed.observe(viewLifecycleOwner, Observer {
            it.consume()?.let {
                // go to error fragment
                view?.findNavController()?.navigate(R.id.action_dataPartnerAlreadyErrorFragment_to_errorFragment)
            }
        })

        (activity as? BelsaroMainActivity)?.viewModel?.partnerData?.observe(viewLifecycleOwner, Observer {
            // The logo and toolbar title are taken from the partner type, which is also stored so
            // refreshViews can use its name and disabled flag.
            it?.partnerType?.id?.let { partnerId -> loadPartnerLogo(partnerId) }
            requireView().findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = it.partnerType.name
            dataPartner = it.partnerType
            refreshViews()
        })

        // Reacts to account removal by leaving the screen, which closes the flow started by the
        // remove dialog.
        accountModel.removed.observe(viewLifecycleOwner, Observer {
            it?.consume()?.let {
                activity?.onBackPressed()
            }
        })

        Api.instance.showTokenExpireError.observe(viewLifecycleOwner, Observer {
            // Only a consumed value of exactly true navigates; a null or false result is ignored.
            if (it.consume() == true) {
                view?.findNavController()?.navigate(R.id.action_dataPartnerAlreadyErrorFragment_to_tokenExpireFragment)
            }
        })

        accountModel.error.observe(viewLifecycleOwner, Observer {
            screenMessage = it
            refreshViews()
        })

        // Both buttons are included layouts that share an inner R.id.label text view, so each
        // label is set through its own parent.
        val tryAgainButton = requireView().findViewById<View>(R.id.tryAgainButton)
        val tryAgainTextView = tryAgainButton.findViewById<AppCompatTextView>(R.id.label)
        tryAgainTextView.text = getString(R.string.try_again)

        val cancelButton = requireView().findViewById<View>(R.id.cancelButton)
        val cancelTextView = cancelButton.findViewById<AppCompatTextView>(R.id.label)
        // The cancel button is labelled as remove and opens the removal dialog below.
        cancelTextView.text = getString(R.string.remove)

        val toolbarBackHolder = requireView().findViewById<ConstraintLayout>(R.id.toolbarBackHolder)
        toolbarBackHolder.setOnClickListener { activity?.onBackPressed() }

        // Nothing happens unless both the stored account id and Api.instance.userId are present.
        requireView().findViewById<View>(R.id.cancelButton).setOnClickListener {
            activity?.let { activity ->
                val storedAccountId = (activity as? BelsaroMainActivity)?.viewModel?.accountId?.value
                storedAccountId?.let { accountId ->
                    Api.instance.userId?.let { showRemoveDialog(activity, accountId) }
                }
            }
        }

        requireView().findViewById<View>(R.id.tryAgainButton).setOnClickListener {
            view?.findNavController()?.navigate(R.id.action_dataPartnerAlreadyErrorFragment_to_dataPartnerFragment)
        }

        // Analytics are skipped when mixpanel is null. A null partner name drops the DataPartner
        // key, because JSONObject.put with a null value removes the mapping.
        val mixpanel: MixpanelAPI? = Belsaro.getInstance().mixpanel
        val partner = (activity as? BelsaroMainActivity)?.viewModel?.partnerData?.value?.partnerType
        val props = JSONObject()
        props.put("DataPartner", partner?.name)
        mixpanel?.track("NavigatedToError", props)
    }

    override fun onResume() {
        super.onResume()
        // The view may be absent, so the keyboard is hidden only while a window token exists.
        view?.let { v ->
            val imm: InputMethodManager =
                    v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hide soft keyboard.
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    private fun showRemoveDialog(activity: FragmentActivity, accountId: String) {
        val titleView = TextView(activity).apply {
            // Padding values are in pixels, not dp.
            setPadding(30, 30, 30, 20)
            setTextColor(Color.BLACK)
            textSize = 18f
            text = getString(R.string.remove_alert_title, Belsaro.getInstance().config.companyName)
        }
        AlertDialog.Builder(activity)
                .setCustomTitle(titleView)
                .setNegativeButton(getString(R.string.cancel), CancelDialogListener)
                .setPositiveButton(getString(R.string.remove), RemoveDialogListener(accountId))
                .show()
    }

    /**
     * onSuccess and onError look the view up again with view?. because they may run after the
     * fragment's view is destroyed. INVISIBLE keeps the logo's space in the layout, while GONE
     * would remove it.
     */
    private fun loadPartnerLogo(partnerId: String) {
        ImageLoader.loadCircleImage(
                requireView().findViewById<AppCompatImageView>(R.id.partnerLogoImageView),
                buildLogoUrl(partnerId),
                onSuccess = { view?.findViewById<View>(R.id.partnerLogoImageView)?.visibility = View.VISIBLE },
                onError = { view?.findViewById<View>(R.id.partnerLogoImageView)?.visibility = View.INVISIBLE }
        )
    }

    /**
     * Branches are checked in order and the first match wins. For example, a disabled partner with
     * a non-null screenMessage still shows the disabled text and hides the retry button.
     * partnerData must already hold a value, or the !! throws.
     */
    private fun refreshViews() {
        // This is the fallback text, used when no disabled flag, screen message or account error
        // code applies.
        val appError = getString(R.string.connection_error_message, dataPartner?.name)
        val companyName = Belsaro.getInstance().config.companyName
        val dataPartnerState = appModel.partnerData.value!!
        val partnerType = dataPartnerState.partnerType
        val accountId = appModel.accountId.value
        val accounts = accountModel.accounts.value
        // Finds the account whose id matches the current account id; it is null when accounts are
        // not loaded or no id matches.
        val account = accounts?.results?.find { it.id == accountId }
        val errorText = requireView().findViewById<AppCompatTextView>(R.id.errorViewErrorText)
        val error = when {
            dataPartner?.isDisabled == true -> {
                requireView().findViewById<AppCompatImageView>(R.id.connectedPartnerImageView)
                        .setImageResource(R.drawable.ic_block_24dp)
                requireView().findViewById<View>(R.id.tryAgainButton).visibility = View.GONE
                getString(R.string.disabled_error_partner_label, dataPartner?.name)
            }
            screenMessage != null -> {
                ErrorMessages.buildErrorMessage(screenMessage!!, companyName, partnerType)
            }
            screenMessage == null && account?.errorCode != null -> {
                // Throws if errors has no value yet (!!) or has no entry for this error
                // code (Map.getValue). The screenMessage == null check is already implied by the
                // previous branch.
                val error = appModel.errors.value?.getValue(account.errorCode)!!
                ErrorMessages.buildErrorMessage(error, companyName, partnerType)
            }
            // This branch is reached only when the account-level errorCode is null and the pay
            // distribution is in ERROR with its own code; that code is looked up the same way as
            // the account code.
            account?.payDistribution?.status == ItemStatus.ERROR && account.payDistribution?.errorCode != null -> {
                val error = appModel.errors.value?.getValue(account.payDistribution?.errorCode)!!
                ErrorMessages.buildErrorMessage(error, companyName, partnerType)
            }
            else -> {
                appError
            }
        }
        errorText.text = error
    }

    /**
     * This is an inner class so it can reach accountModel. It keeps the account id chosen when the
     * dialog was built.
     */
    inner class RemoveDialogListener(private val accountId: String) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            accountModel.deleteAccount(accountId)
        }
    }

    /**
     * It holds no state, so one shared object serves every dialog.
     */
    object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }
}

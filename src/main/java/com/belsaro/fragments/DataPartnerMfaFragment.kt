/*
 * Shows the code-entry screen for a data partner's second verification step and sends what the
 * user types. onActivityCreated gets one view model scoped to this fragment and two scoped to the
 * activity, registers observers and listeners, and uses the MFA type to choose the prompt, the
 * hint and whether the resend button is visible. Submitting posts the code through accountModel
 * and moves to the connecting screen. Resend repeats the login through Api, and viewModel receives
 * the reply: a linked state loads the account and navigates, and a failure event opens the error
 * screen. The lateinit fields are set in onActivityCreated, so every listener and observer depends
 * on it having run first.
 */
package com.belsaro.fragments

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import com.belsaro.Belsaro
import com.belsaro.BelsaroMainActivity
import com.belsaro.R
import com.belsaro.api.Api
import com.belsaro.api.model.Account
import com.belsaro.api.model.ScreenMessage
import com.belsaro.api.request.LoginRequest
import com.belsaro.api.request.MfaRequest
import com.belsaro.helpers.ErrorMessages
import com.belsaro.helpers.Event
import com.belsaro.viewmodel.AccountLinkViewModel
import com.belsaro.viewmodel.AccountModel
import com.belsaro.viewmodel.LinkViewModel

class DataPartnerMfaFragment : Fragment() {

    /**
     * Scoped to this fragment, so each fragment instance gets its own; it receives the results of
     * a resend.
     */
    private lateinit var viewModel: AccountLinkViewModel
    /**
     * Scoped to the activity and shared with the other screens there; it holds the MFA type, the
     * account and the screen message shown here.
     */
    private lateinit var accountModel: AccountModel

    /**
     * Activity-scoped source of the partner data, account id, metadata and client permissions that
     * the resend and submit requests use.
     */
    private lateinit var appModel: LinkViewModel
    private var mfaCode = ""

    /**
     * Blocks a second submit from this view; it is reset to false each time onActivityCreated
     * runs.
     */
    private var submitted = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment container adds the returned view itself.
        return inflater.inflate(
            R.layout.fragment_data_partner_two_factor_auth,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A Z translation of 1 draws this view above sibling views that have a lower Z.
        ViewCompat.setTranslationZ(view, 1f)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        submitted = false
        viewModel = ViewModelProviders.of(this).get(AccountLinkViewModel::class.java)
        // activity!! requires the fragment to be attached, and every fragment of this activity
        // gets the same AccountModel instance.
        accountModel = activity!!.run {
            ViewModelProviders.of(this).get(AccountModel::class.java)
        }

        // The hard cast requires the host to be BelsaroMainActivity.
        appModel = ViewModelProviders.of(activity as BelsaroMainActivity).get(LinkViewModel::class.java)

        val mainActivity = activity as? BelsaroMainActivity
        mainActivity?.viewModel?.account?.observe(viewLifecycleOwner, AccountObserver(this@DataPartnerMfaFragment))

        // Each observer is tied to viewLifecycleOwner, so it is removed with the view and a
        // recreated view does not gather duplicates.
        viewModel.failureEvent.observe(viewLifecycleOwner, ViewModelErrorObserver(this@DataPartnerMfaFragment))

        Api.instance.showTokenExpireError.observe(viewLifecycleOwner, TokenExpiredObserver(this@DataPartnerMfaFragment))

        requireView().findViewById<AppCompatButton>(R.id.btnConnect).setOnClickListener(SubmitClickListener(this@DataPartnerMfaFragment))

        requireView().findViewById<ConstraintLayout>(R.id.toolbarBackHolder).setOnClickListener(BackClickListener(this@DataPartnerMfaFragment))

        requireView().findViewById<AppCompatTextView>(R.id.MfaResendButton).setOnClickListener(ResendClickListener(this@DataPartnerMfaFragment))

        viewModel.linkedState.observe(viewLifecycleOwner, ViewModelStateObserver(this@DataPartnerMfaFragment))

        // A screen message already held here is delivered once the view lifecycle starts, so a
        // pending error turns the field red after the accent set below.
        accountModel.error.observe(viewLifecycleOwner, ScreenMessageObserver(this@DataPartnerMfaFragment))
        //SET LABELS
        val mfaType = accountModel.mfaType ?: accountModel.account.value?.mfaType
        // A message from the account replaces the default string resource in each known branch.
        val mfaMessage = accountModel.account.value?.mfaMessage
        val companyName = Belsaro.getInstance().config.companyName

        // The selected partner must already be set here, or this throws.
        val institution = appModel.partnerData.value!!.partnerType

        // This is read once, and only the sms_code branch uses it.
        val screenMessage = accountModel.error.value

        // This stays true only for the four known types. A null or unknown mfaType falls through
        // to the SMS-style fallback below.
        var handled = true
        when(mfaType) {
            "sms_code" -> {
                val message = mfaMessage ?: getString(R.string.mfa_text_sms)
                requireView().findViewById<AppCompatTextView>(R.id.mfaTextView).apply {
                    text = message
                }
                requireView().findViewById<AppCompatEditText>(R.id.codeEditText).apply {
                    hint =  getString(R.string.mfa_code)
                }

                // The resend button is shown only when a screen message already exists, and it
                // takes that message's buttonText as its label. Otherwise it is hidden.
                screenMessage?.let {
                    requireView().findViewById<AppCompatTextView>(R.id.MfaResendButton).apply {
                        visibility = View.VISIBLE
                        text = it.buttonText
                    }
                } ?: run {
                    requireView().findViewById<AppCompatTextView>(R.id.MfaResendButton).apply {
                        visibility = View.GONE
                    }
                }
            }
            "email_address" -> {
                val message = mfaMessage ?: getString(R.string.mfa_text_email)
                requireView().findViewById<AppCompatTextView>(R.id.mfaTextView).apply {
                    text = message
                }
                requireView().findViewById<AppCompatEditText>(R.id.codeEditText).apply {
                    hint = getString(R.string.mfa_email)
                }
                requireView().findViewById<AppCompatTextView>(R.id.MfaResendButton).apply {
                    visibility = View.GONE
                }
            }
            "email_code" -> {
                val message = mfaMessage ?: getString(R.string.mfa_text_email_code)
                requireView().findViewById<AppCompatTextView>(R.id.mfaTextView).apply {
                    // This is the only branch that fills placeholders. For example, with
                    // mfaMessage null, mfa_text_email_code is passed through replacePlaceholders
                    // with the configured companyName and the partner's type.
                    text = ErrorMessages.replacePlaceholders(message, companyName, institution)

                }
                requireView().findViewById<AppCompatEditText>(R.id.codeEditText).apply {
                    hint = getString(R.string.mfa_placeholder_email_code)
                }

                requireView().findViewById<AppCompatTextView>(R.id.MfaResendButton).apply {
                    visibility = View.GONE
                }
            }
            "secret_question" -> {
                val message = mfaMessage ?: getString(R.string.mfa_text_secret_question)
                requireView().findViewById<AppCompatTextView>(R.id.mfaTextView).apply {
                    text = message
                }

                requireView().findViewById<AppCompatEditText>(R.id.codeEditText).apply {
                    hint = getString(R.string.mfa_placeholder_secret_question)
                }

                requireView().findViewById<AppCompatTextView>(R.id.MfaResendButton).apply {
                    visibility = View.GONE
                }
            }
            else -> handled = false
        }
        // The fallback shows the SMS prompt and code hint and always hides resend.
        if (!handled) {
            requireView().findViewById<AppCompatTextView>(R.id.mfaTextView).apply {
                text = getString(R.string.mfa_text_sms)
            }
            requireView().findViewById<AppCompatEditText>(R.id.codeEditText).apply {
                hint =  getString(R.string.mfa_code)
            }

            requireView().findViewById<AppCompatTextView>(R.id.MfaResendButton).apply {
                visibility = View.GONE
            }
        }

        // The watcher is attached once per created view, so typing clears the shared error from
        // the first keystroke.
        requireView().findViewById<AppCompatEditText>(R.id.codeEditText)?.addTextChangedListener(CodeTextWatcher(this@DataPartnerMfaFragment))

        // This sets the initial accent. The observers above may later replace it with red.
        tintCodeField()
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is hidden on every resume while a view exists; flag 0 requests no special
        // behaviour.
        view?.let { localView ->
            val imm = localView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(localView.windowToken, 0)
        }
    }

    /**
     * SRC_ATOP colours only the opaque parts of the field's background drawable. When the fragment
     * is detached, context is null and nothing is tinted.
     */
    private fun tintCodeField() {
        context?.let {
            val mainColor = ContextCompat.getColor(it, R.color.colorAccent)
            requireView().findViewById<AppCompatEditText>(R.id.codeEditText).apply {
                background.setColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /**
     * This is the red counterpart of tintCodeField and uses the same mode and the same
     * null-context guard.
     */
    private fun showCodeError() {
        context?.let {
            val errorColor = ContextCompat.getColor(it, R.color.colorRed)
            requireView().findViewById<AppCompatEditText>(R.id.codeEditText).apply {
                background.setColorFilter(errorColor, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    private fun submitMfa() {
        val accountId = appModel.accountId.value
        // The type is resolved the same way as for the labels: the stored type first, then the
        // account's type.
        val mfaType = accountModel.mfaType ?: accountModel.account.value?.mfaType
        val code = requireView().findViewById<AppCompatEditText>(R.id.codeEditText).text.toString()
        // The !! requires one of the two sources to hold a type; with neither, this throws before
        // anything is posted.
        val request = MfaRequest(code, mfaType!!)
        // Writing the resolved type back means later reads of accountModel.mfaType find it
        // directly, without falling back to the account.
        accountModel.mfaType = mfaType
        accountModel.postMfa(accountId.toString(), request)
    }

    private fun navigateToConnecting() {
        view?.findNavController()?.navigate(R.id.action_dataPartnerTwoFactorAuthFragment_to_dataPartnerConnectingFragment)
    }

    /**
     * The order of steps is: mark as submitted, restore the accent, post, then navigate. The
     * return keeps showCodeError from also running. For example, "  " trims to empty and tints the
     * field red, and a second tap after a successful submit does the same.
     */
    private class SubmitClickListener(private val fragment: DataPartnerMfaFragment) : View.OnClickListener {
        override fun onClick(view: View?) {
            val codeEditText = fragment.requireView().findViewById<AppCompatEditText>(R.id.codeEditText)
            // Submit only once and only with a non-blank code; otherwise mark the field as invalid
            if (!isInputEmpty(codeEditText) && !fragment.submitted) {
                fragment.submitted = true
                fragment.tintCodeField()
                fragment.submitMfa()
                // Navigation does not wait for the reply to postMfa.
                fragment.navigateToConnecting()
                return
            }
            fragment.showCodeError()
        }
    }

    /**
     * Each keystroke calls clearError on the shared accountModel, whose error
     * ScreenMessageObserver turns into the field's tint.
     */
    class CodeTextWatcher(private val fragment: DataPartnerMfaFragment) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            fragment.accountModel.clearError()
        }
    }

    /** Back on the toolbar leaves for the previous screen. */
    private class BackClickListener(private val fragment: DataPartnerMfaFragment) : View.OnClickListener {
        override fun onClick(view: View?) {
            fragment.activity?.onBackPressed()
        }
    }

    class AccountObserver(private val fragment: DataPartnerMfaFragment) : Observer<Account> {
        override fun onChanged(account: Account?) {
        }
    }

    /**
     * Sends the last login again, which has the partner send a new code. The answer reaches
     * viewModel.
     */
    private class ResendClickListener(private val fragment: DataPartnerMfaFragment) : View.OnClickListener {
        override fun onClick(view: View?) {
            val appModel = fragment.appModel
            // Each !! requires its value to be set already: the user id, metadata, partner data
            // and client permissions. If any is missing, the click throws.
            val request = LoginRequest(
                Api.instance.userId!!,
                appModel.metadata.value!!,
                appModel.partnerData.value!!.partnerType.id,
                appModel.clientPermissions.value!!,
                Belsaro.getInstance().config.payDistributionConfig
            )
            // The success and failure callbacks are method references on this fragment's
            // viewModel, and they reach the screen through its linkedState and failureEvent.
            Api.instance.putAccount(appModel.accountId.value.toString(), request,
                fragment.viewModel::onAccountFetched, fragment.viewModel::onAccountFetchFailed)
        }
    }

    /** The login was sent again: the account is polled on the connecting screen. */
    class ViewModelStateObserver(private val fragment: DataPartnerMfaFragment) : Observer<Boolean> {
        override fun onChanged(linked: Boolean?) {
            // Only true acts; false and null are ignored, including the false written just below.
            if (linked == true) {
                // Reset, so that a view made again for this fragment does not leave at once.
                fragment.viewModel.linkedState.value = false
                // Loading starts before navigating, so the connecting screen begins with the
                // request already under way.
                fragment.accountModel.loadAccount(fragment.appModel.accountId.value.toString())
                fragment.navigateToConnecting()
            }
        }
    }

    /** A failed request shows the error screen. */
    class ViewModelErrorObserver(private val fragment: DataPartnerMfaFragment) : Observer<Event<Boolean>> {
        override fun onChanged(event: Event<Boolean>?) {
            // Navigation happens only when consume() returns true; a null event is ignored.
            if (event?.consume() == true) {
                fragment.view?.findNavController()?.navigate(R.id.errorFragment)
            }
        }
    }

    /** A screen message marks the code field; a cleared one restores the accent. */
    class ScreenMessageObserver(private val fragment: DataPartnerMfaFragment) : Observer<ScreenMessage?> {
        override fun onChanged(message: ScreenMessage?) {
            if (message != null) fragment.showCodeError() else fragment.tintCodeField()
        }
    }

    companion object {
        /**
         * Trimming means input made only of whitespace counts as empty. For example, "  " is
         * empty, while " 12 " is not.
         */
        private fun isInputEmpty(editText: EditText): Boolean = editText.text.toString().trim().isEmpty()
    }
}

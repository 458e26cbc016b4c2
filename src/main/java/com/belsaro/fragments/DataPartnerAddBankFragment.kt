/*
 * Shows a form for adding or editing a bank account and passes the result back through an
 * AccountModel shared with the host activity. onViewCreated binds the views and attaches a focus
 * listener and a text watcher to each text field. If updateResult holds an account, the form is
 * prefilled from it and updateResult is cleared. Every text change re-runs validateFields, which
 * refills validationErrors, and then updateFormState, which reads that list to set the button
 * state and red field tints. Confirm calls submitForm, which publishes a new BankAccount and pops
 * the back stack; back publishes the unchanged selectedAccount instead.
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
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import com.belsaro.BelsaroMainActivity
import com.belsaro.R
import com.belsaro.adapters.HintSpinnerAdapter
import com.belsaro.api.model.BankAccount
import com.belsaro.viewmodel.AccountModel

class DataPartnerAddBankFragment : Fragment() {

    /**
     * Each entry marks one text field that failed its length check; validateFields records them
     * and updateFormState tints the matching input red.
     */
    enum class FieldError {
        NAME,
        ROUTING,
        ACCOUNT
    }

    private lateinit var title: TextView
    private lateinit var confirm: Button
    private lateinit var back: ConstraintLayout
    private lateinit var accountNameInput: AppCompatEditText
    private lateinit var routingNumberInput: AppCompatEditText
    private lateinit var accountNumberInput: AppCompatEditText
    private lateinit var accountTypeInput: Spinner
    private lateinit var errorMessageView: TextView
    /**
     * Set only in edit mode from updateResult and otherwise null; the back button returns it
     * unchanged through setSubmitResult.
     */
    private var selectedAccount: BankAccount? = null

    /**
     * Becomes true on the first valid submit so a second tap cannot publish again or pop the back
     * stack twice.
     */
    private var hasSubmitted: Boolean = false
    private lateinit var accountModel: AccountModel

    /**
     * Cleared and rebuilt by every validateFields call, so updateFormState must run after a
     * validation to show current errors.
     */
    private val validationErrors = mutableListOf<FieldError>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.fragment_data_partner_payment_distribution_add_bank,
                container,
                false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bring this view to the front
        ViewCompat.setTranslationZ(view, 1f)
        // The model is obtained for the activity rather than this fragment, so the screen that
        // opened the form sees the same updateResult and submit result.
        accountModel =
                activity!!.run {
                    ViewModelProviders.of(activity as BelsaroMainActivity).get(AccountModel::class.java)
                }
        title = view.findViewById(R.id.toolbarTitleTextView)
        confirm = view.findViewById(R.id.pdsAddBankConfirm)
        back = view.findViewById(R.id.toolbarBackHolder)
        accountNameInput = view.findViewById(R.id.accountName)
        attachFocusListener(accountNameInput)
        addTextWatcher(accountNameInput)
        routingNumberInput = view.findViewById(R.id.routingNumber)
        attachFocusListener(routingNumberInput)
        addTextWatcher(routingNumberInput)
        accountNumberInput = view.findViewById(R.id.accountNumber)
        attachFocusListener(accountNumberInput)
        addTextWatcher(accountNumberInput)
        accountTypeInput =
                view.findViewById(R.id.accountType)
        errorMessageView = view.findViewById(R.id.errorMessageHolder)

        // if editing an existing bank, prefill the form with it
        if (accountModel.updateResult.value != null) {
            selectedAccount = accountModel.updateResult.value
            // Each setText fires the text watchers, so the button and tints are recomputed after
            // every call; the state after the last call is the one shown.
            accountNameInput.setText(selectedAccount?.bankName)
            routingNumberInput.setText(selectedAccount?.routingNumber)
            accountNumberInput.setText(selectedAccount?.accountNumber)
            // Posted because the spinner adapter is only assigned at the end of this method;
            // "savings" maps to position 2 and any other value, including null, to position 1,
            // which must match the order of R.array.bank_account_types.
            accountTypeInput.post {
                accountTypeInput.setSelection(
                        if (selectedAccount?.accountType == "savings") 2 else 1,
                        false
                )
            }

            // reset selected account
            accountModel.setUpdateResult(null)
            // Edit mode differs from add mode only in the title and the confirm label; submitting
            // still builds a new BankAccount from the fields.
            title.text = getString(R.string.add_bank_fragment_title_edit)
            confirm.text = getString(R.string.save)
        }

        back.setOnClickListener {
            // When adding, this publishes null; when editing, it hands back the original account
            // unchanged.
            accountModel.setSubmitResult(selectedAccount)
            this@DataPartnerAddBankFragment.view?.findNavController()?.popBackStack()
        }

        val hintAdapter =
                HintSpinnerAdapter(
                        view.context,
                        resources.getStringArray(R.array.bank_account_types).toList()
                )
        accountTypeInput.adapter = hintAdapter
        hintAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    private fun addTextWatcher(editText: AppCompatEditText) {
        editText.addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Validation runs on every keystroke in any field and disables confirm
                        // while any field fails; isValid also refills validationErrors as a side
                        // effect.
                        updateFormState(!isValid(this@DataPartnerAddBankFragment))
                    }

                    override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                    ) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                }
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hasSubmitted =
                false // allow the form to be submitted again
        // confirm is already bound here because onViewCreated runs before onActivityCreated.
        confirm.setOnClickListener {
            submitForm(this)
        }
    }

    /**
     * Only lengths are checked: name 2 to 50 characters, routing exactly 9, account 6 to 17, all
     * inclusive. Every check runs, so every failing field is recorded; for example, an 8-character
     * routing number and a 5-character account number add ROUTING and ACCOUNT. Empty fields fail
     * all three checks.
     */
    private fun validateFields(): Boolean {
        var valid = true
        validationErrors.clear()
        // test fields
        if (accountNameInput.text.toString().length < 2 ||
                        accountNameInput.text.toString().length > 50
        ) {
            validationErrors.add(FieldError.NAME)
            valid = false
        }

        if (routingNumberInput.text.toString().length != 9) {
            validationErrors.add(FieldError.ROUTING)
            valid = false
        }
        if (accountNumberInput.text.toString().length < 6 ||
                        accountNumberInput.text.toString().length > 17
        ) {
            validationErrors.add(FieldError.ACCOUNT)
            valid = false
        }
        return valid
    }

    /**
     * The soft keyboard is hidden as soon as the field loses focus, not when it gains it.
     */
    private fun attachFocusListener(view: View) {
        view.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    hideKeyboard(view)
                }
            }
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager =
                view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Update the confirmation button and highlight the invalid fields
     * @param disabled - Should the confirmation button be disabled
     */
    fun updateFormState(disabled: Boolean) {

        // A disabled button is greyed out and an enabled one uses the accent color, so appearance
        // always matches isEnabled.
        if (disabled) {
            confirm.isEnabled = false
            confirm.setBackgroundColor(resources.getColor(R.color.colorGrey30))
        } else {
            confirm.isEnabled = true
            confirm.setBackgroundColor(resources.getColor(R.color.colorAccent))
        }
        // clear errors
        accountNumberInput.background.clearColorFilter()
        routingNumberInput.background.clearColorFilter()
        accountNameInput.background.clearColorFilter()

        // update errors
        validationErrors.forEach {
            when (it) {
                FieldError.NAME -> {
                    accountNameInput.background.setColorFilter(
                            resources.getColor(R.color.colorRed),
                            PorterDuff.Mode.SRC_ATOP
                    )
                }
                FieldError.ROUTING -> {
                    routingNumberInput.background.setColorFilter(
                            resources.getColor(R.color.colorRed),
                            PorterDuff.Mode.SRC_ATOP
                    )
                }
                FieldError.ACCOUNT -> {
                    accountNumberInput.background.setColorFilter(
                            resources.getColor(R.color.colorRed),
                            PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }
    }

    companion object {
        fun isValid(fragment: DataPartnerAddBankFragment): Boolean {
            return fragment.validateFields()
        }

        fun submitForm(fragment: DataPartnerAddBankFragment) {
            // Validation runs again on submit, so the highlights reflect the form at the moment
            // confirm is tapped.
            val valid = fragment.validateFields()
            fragment.updateFormState(!valid)
            if (valid && fragment.hasSubmitted == false) {
                fragment.hasSubmitted = true
                // validation successful - update active account state
                var accountType = fragment.accountTypeInput.selectedItem.toString()
                // select checking by default if user does not make a choice
                accountType =
                        if (accountType !=
                                        fragment.resources.getString(R.string.account_type_label)
                        )
                                accountType
                        else fragment.resources.getString(R.string.checking)

                // Field values are passed in the order name, routing number, account number and
                // type, taken directly from the inputs without trimming.
                fragment.accountModel.setSubmitResult(
                        BankAccount(
                                fragment.accountNameInput.text.toString(),
                                fragment.routingNumberInput.text.toString(),
                                fragment.accountNumberInput.text.toString(),
                                accountType,
                                true
                        )
                )
                // Navigation happens only after the result is published, so the previous screen
                // finds the new account when it resumes.
                fragment.view?.findNavController()?.popBackStack()
            }
        }
    }
}

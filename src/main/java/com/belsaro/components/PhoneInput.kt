/*
 * A compound view that combines a country flag, a calling-code label and a phone text field, and
 * reports the full number with its calling code to a listener. setSelectedCountry reformats any
 * existing text for the new country, updates the label and the flag, and pads the field once
 * layout is done. PhoneNumberTextWatcher reformats each edit, uses prevContent to end the nested
 * call that its own replace causes, and then calls dispatchValueChanged. countryModel must have a
 * selected country before text changes reach dispatchValueChanged.
 */
package com.belsaro.components

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.belsaro.R
import com.belsaro.adapters.CountryListAdapter.Country
import com.belsaro.helpers.EditTextWithPasteListener
import com.belsaro.helpers.PhoneFormatter
import com.belsaro.helpers.buildFlagUrl
import com.belsaro.viewmodel.AccountModel
import com.belsaro.viewmodel.CountryViewModel
import com.bumptech.glide.Glide
import com.google.i18n.phonenumbers.PhoneNumberUtil

class PhoneInput(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {
    private var valueChangedCallback: ((String) -> Unit)? = null

    init {
        inflate(context, R.layout.component_phone_input, this)
    }

    /**
     * Adapts a plain lambda to View.OnClickListener. Each call to setOnFlagClickListener replaces
     * the flag's previous listener.
     */
    private class FlagClickListener(private val callback: () -> Unit): View.OnClickListener {
        override fun onClick(v: View?) {
            callback()
        }
    }

    fun setOnFlagClickListener(callback: () -> Unit) {
        findViewById<AppCompatImageView>(R.id.countryFlagImageView).setOnClickListener(
            FlagClickListener(callback)
        )
    }

    fun setOnValueChangedListener(callback: (String) -> Unit) {
        valueChangedCallback = callback
    }

    var countryModel: CountryViewModel? = null
    var accountModel: AccountModel? = null
    var activity: FragmentActivity? = null

    internal fun setSelectedCountry(country: Country) {
        // If the current text cannot be parsed for the new country, for example when it is empty,
        // the text is left as it is, but the code label and the flag are still updated.
        try {
            findViewById<EditTextWithPasteListener>(R.id.phoneTextInput).apply {
                val phoneNumber =
                    phoneNumberUtil.parse(text.toString(), country.code)
                // setText fires any TextWatcher attached to the field, so an attached
                // PhoneNumberTextWatcher will run on this text too.
                setText(
                    PhoneFormatter.format(phoneNumber)
                )
            }
        } catch (e: Exception) {
            // do nothing
        }
        findViewById<AppCompatTextView>(R.id.callingCodeText).apply {
            text = "+${country.callingCode}"
        }
        findViewById<AppCompatTextView>(R.id.callingCodeText).apply {
            // Posting defers the padding until the label has been laid out with its new text. A 60
            // px label and an 80 px flag give a left padding of 180.
            post {
                this@PhoneInput.findViewById<EditTextWithPasteListener>(R.id.phoneTextInput).apply {
                    setPadding(
                        this@PhoneInput.findViewById<AppCompatTextView>(R.id.callingCodeText).width +
                            this@PhoneInput.findViewById<AppCompatImageView>(R.id.countryFlagImageView).width + 40,
                        paddingTop, paddingRight, paddingBottom
                    )
                }
            }
        }
        Glide.with(findViewById<AppCompatImageView>(R.id.countryFlagImageView)).load(buildFlagUrl(country.code))
            .into(findViewById<AppCompatImageView>(R.id.countryFlagImageView))
    }
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()
    /**
     * Holds the last text the watcher handled. The watcher reads and writes it through the
     * PhoneInput instance.
     */
    var prevContent: String? = null

    private fun dispatchValueChanged() {
        val callback = valueChangedCallback
        // The !! throws if countryModel is null or no country is selected.
        val country = countryModel?.selectedCountry?.value!!
        // With calling code 49 this is "+49" followed by whatever PhoneFormatter returns for the
        // raw field text.
        val completePhoneNumber = "+" + country.callingCode + PhoneFormatter.format(
            findViewById<EditTextWithPasteListener>(R.id.phoneTextInput).text.toString()
        )
        callback?.invoke(completePhoneNumber)
    }

    class PhoneNumberTextWatcher(private val input: PhoneInput, private val countryModel: CountryViewModel): TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            return
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            return
        }

        override fun afterTextChanged(s: Editable?) {
            // replace below fires this watcher again, and matching prevContent ends that
            // nested call so formatting does not loop.
            if (s.toString() == input.prevContent) {
                return
            }
            try {
                // The selected country's code is the default region, so numbers typed without "+"
                // are read as that country's numbers. A parse failure skips formatting, but the
                // value is still dispatched.
                val phoneNumber = input.phoneNumberUtil.parse(
                    s.toString(),
                    countryModel.selectedCountry.value!!.code
                )

                // Set before replace, so a nested call that sees this same text stops at the guard
                // above.
                input.prevContent = s.toString()
                val formatted = PhoneFormatter.format(phoneNumber)
                s?.replace(0, s.length, formatted)
                // Moves the cursor to the end when the formatted number is longer than the typed text.
                if (formatted.length > input.prevContent!!.length) {
                    input.findViewById<EditTextWithPasteListener>(R.id.phoneTextInput).setSelection(s!!.length)
                }
            } catch (e: Exception) {
            }
            // s now holds the formatted text, or the typed text if parsing failed, so prevContent
            // matches what the field shows before listeners are notified.
            input.prevContent = s.toString()
            input.dispatchValueChanged()
        }
    }
}

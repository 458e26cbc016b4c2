/*
 * Shows an authorisation form as RecyclerView rows, one per entry in fieldList. Each row inflates
 * a text input, a phone input, a spinner and an image-picker button, and shows the one that fits
 * the field's type. Input from text watchers, spinner picks and the phone value listener goes to
 * updateValue, which stores it in values and recomputes the per-field invalid flags. updateValue
 * then tints field backgrounds, saves the values in the session model and reports them through
 * handleValuesChanged. Rows hide or show according to each field's showWhen rules, checked after
 * every bind and every spinner pick.
 */
package com.belsaro.adapters

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.os.Handler
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.R
import com.belsaro.adapters.CountryListAdapter.Country
import com.belsaro.adapters.ImageListAdapter.ImageItem
import com.belsaro.api.model.InstitutionList
import com.belsaro.components.PhoneInput
import com.belsaro.components.PhoneInput.PhoneNumberTextWatcher
import com.belsaro.helpers.EditTextWithPasteListener
import com.belsaro.helpers.PhoneFormatter
import com.belsaro.helpers.logoHost
import com.belsaro.viewmodel.AccountModel
import com.belsaro.viewmodel.CountryViewModel
import com.belsaro.viewmodel.LinkViewModel
import com.belsaro.viewmodel.PartnerListViewModel
import com.belsaro.viewmodel.SessionViewModel
import java.util.LinkedList

/**
 * selectedCountry and selectedImage are assigned from outside; the adapter reads them when a row
 * binds, and selectedCountry's calling code again on every updateValue.
 */
class AuthFormAdapter(
    val authorisationListModel: SessionViewModel,
    private val accountModel: AccountModel,
    val appModel: LinkViewModel,
    private val countryModel: CountryViewModel,
    private val imageListModel: PartnerListViewModel,
    private val activity: FragmentActivity,
    var selectedCountry: Country?,
    var selectedImage: ImageItem?,
    private val handleCountryFlagClick: () -> Unit,
    private val handleMfaImageClick: () -> Unit,
    private val handleValuesChanged: ((Map<String, String>, Map<String, Boolean>) -> Unit),
    private val hideKeyboard: (View, Boolean) -> Unit
) :
    RecyclerView.Adapter<AuthFormAdapter.AuthFieldViewHolder>() {
    /**
     * Row order follows this list. updateValue finds fields by key with !!, so every key that
     * reaches values must have an entry here.
     */
    var fieldList: ArrayList<Pair<String, InstitutionList.Institution.AuthField>> = ArrayList()
    // A form built again for the partner whose values the session keeps starts from them.
    var values: MutableMap<String, String> = authorisationListModel.formValues
        ?.takeIf { authorisationListModel.partnerId == appModel.partnerData.value?.partnerType?.id }.orEmpty().toMutableMap()
    /**
     * Maps a field key to true when that field is invalid; it stays empty until the first
     * updateValue.
     */
    var validity: Map<String, Boolean> = mapOf()
    /**
     * Holds the widget currently showing each field key, not the whole row, so visibility and red
     * tinting act on that widget alone.
     */
    private val fieldViews: MutableMap<String, Any> = mutableMapOf()

    /**
     * Holds the time each EditText last gained focus, so a blur that follows within 300 ms can be
     * told apart.
     */
    private val focusTimes: MutableMap<View, Long> = mutableMapOf()

    /**
     * Shared by all rows: only the first blank text change seen anywhere in the form is dropped.
     */
    private var ignoreBlankOnce = true

    /**
     * Returns true when no field is flagged invalid, which includes the empty map before any
     * input.
     */
    fun hasNoErrors(): Boolean {
        return validity.toList().all { (_, isInvalid) -> !isInvalid }
    }


    /**
     * Hides or shows each bound field widget according to its showWhen rule, using the current
     * values.
     */
    private fun updateFieldVisibility() {
        for ((key, field) in fieldList) {
            val matchSucceeds = if (field.showWhen == null) {
                true
            } else if (field.showWhen!!.isEmpty()) {
                // field is never to be shown.
                false
            } else {
                // Shown when any condition's list holds the current value of its subkey, e.g.
                // {"method": ["sms", "call"]} with values["method"] == "sms" shows the field.
                field.showWhen!!.any { (subkey, subvalue) -> subvalue?.contains(values[subkey]) == true }
            }

            // Fields with no bound widget in fieldViews are skipped; they are handled when their
            // row binds.
            fieldViews[key]?.let { view ->
                when (view) {
                    is View -> view.visibility = if (matchSucceeds) View.VISIBLE else View.GONE
                }
            }
        }
    }

    // onCreateViewHolder() is the first step of constructing a RecyclerView.ViewHolder
    // which inflates the XML layout (auth_form_list_cell.xml) for a ViewHolder
    // instance.
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AuthFieldViewHolder {
        // Inflate the layout
        val inflater: LayoutInflater =
            LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view: View = inflater.inflate(
            R.layout.auth_form_list_cell,
            parent, false
        )

        // Return a new holder instance
        return AuthFieldViewHolder(view)
    }

    // Returns the total number of items in the list
    override fun getItemCount(): Int {
        return fieldList.size
    }

    // Binding data source to a view holder.
    // Invoked by RecyclerView to display the data at a specified position.
    // Populates data into the item through the holder.
    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: AuthFieldViewHolder, position: Int) {
        val (key, authField) = fieldList[position]
        val authFormType = authField.type
        val label = authField.label
        val itemType = authField.itemType
        // A field without values gets an empty option map, so the select branches build a spinner
        // holding only the label.
        val options = authField.values ?: mapOf()

        val textInput = holder.textInput
        val phoneInput = holder.phoneInput
        val authSelectSpinner = holder.authSelectSpinner
        val authSpinnerButton = holder.authSpinnerButton

        // Setting a listener makes the root clickable, so taps on the row's empty space stop at
        // the row.
        holder.rootView.setOnClickListener { }

        // A recycled holder's watcher and widgets still belong to the field it showed before; they
        // are let go before this field fills them, and the phone's value goes to this field's key.
        holder.textWatcher?.let { textInput.removeTextChangedListener(it) }
        fieldViews.values.removeAll(listOf(textInput, phoneInput.findViewById<View>(R.id.phoneTextInput), authSelectSpinner, authSpinnerButton))
        phoneInput.setOnValueChangedListener { newValue ->
            updateValue(key, newValue)
        }

        // A tel field shows the phone input, a select field the spinner or the button, and every
        // other type the text input.
        phoneInput.visibility = if(authFormType == "tel") View.VISIBLE else View.GONE
        textInput.visibility = if(authFormType != "tel" && authFormType != "select") View.VISIBLE else View.GONE
        authSelectSpinner.visibility = View.GONE
        authSpinnerButton.visibility = View.GONE

        if (authFormType == "select" && itemType == "image") {
            authSpinnerButton.visibility = View.VISIBLE
        } else if (authFormType == "select") {
            authSelectSpinner.visibility = View.VISIBLE
        }

        // Descriptions are cleared on all widgets and set again at the end of binding, only on the
        // widget this field uses.
        phoneInput.contentDescription = null
        textInput.contentDescription = null
        authSelectSpinner.contentDescription = null

        // Select, password, tel, text or email
        val field: View =
            when (authFormType) {
                "select" -> {
                    if (itemType == "image") {
                        // MFA select with image
                        authSpinnerButton.text = selectedImage?.title ?: label
                        // The option picked in the image list is this field's value.
                        selectedImage?.takeIf { it.fieldKey == key }?.let { this.values[key] = it.id }

                        // Grey text marks the label shown as a placeholder; black marks a chosen
                        // image title.
                        if(selectedImage == null) {
                            authSpinnerButton.setTextColor(holder.itemView.resources.getColor(R.color.colorGrey40));
                        } else {
                            authSpinnerButton.setTextColor(holder.itemView.resources.getColor(R.color.colorBlack));
                        }

                        authSpinnerButton.setOnClickListener {
                            // Options are sorted by their order and turned into ImageItems that
                            // carry this field's key, so the pick can be matched back to the field
                            // when the row binds again.
                            val items: MutableList<ImageItem> =
                                options.toList()
                                    .sortedWith { a, b -> compareValues(a.second.order, b.second.order) }
                                    .map { pair ->
                                        ImageItem(
                                            pair.first!!,
                                            pair.second.value,
                                            logoHost() + "example-media/image/upload/d_placeholder.png,c_lfill,w_75,h_50,g_auto,q_auto,dpr_auto,f_auto/${pair.second.image}",
                                            key
                                        )
                                    }
                                    .toMutableList()

                            // The list, title and key are left on imageListModel for whatever
                            // handleMfaImageClick opens.
                            imageListModel.title = label
                            imageListModel.fieldKey = key
                            imageListModel.images = LinkedList(items).toMutableList()

                            handleMfaImageClick()
                        }

                        authSpinnerButton
                    } else {
                        // MFA select without image
                        val spinnerItemsArray = LinkedList(
                            options.toList()
                                .sortedWith { a, b -> compareValues(a.second.order, b.second.order) }
                                .map { pair -> pair.second.value })

                        // push adds to the front, e.g. options {a: order 2 "Email", b: order 1
                        // "SMS"} give ["Label", "SMS", "Email"].
                        spinnerItemsArray.push(label) // Label goes first as the hint entry

                        val spinnerItemsAdapter = HintSpinnerAdapter(
                            activity,
                            spinnerItemsArray
                        )

                        spinnerItemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        authSelectSpinner.adapter = spinnerItemsAdapter

                        // Spinner index is the stored key's position in the sorted keys plus one
                        // for the hint. A stored "a" from the example gives index 2, "Email"; a
                        // missing or unknown key gives -1 + 1 = 0, the hint.
                        authSelectSpinner.post {
                            val positionIndex = (options.toList()
                                .sortedWith { a, b -> compareValues(a.second.order, b.second.order) }.map { it.first })
                                .indexOf(this.values[key]) + 1

                            authSelectSpinner.setSelection(positionIndex, false) // Set initial position without animation
                        }

                        authSelectSpinner
                    }

                }

                "tel" -> {
                    // The phone input is handed the models and the activity before any of its
                    // listeners or its country are set.
                    phoneInput.accountModel = accountModel
                    phoneInput.countryModel = countryModel
                    phoneInput.activity = activity

                    // The phone watchers are added once per holder, not on every bind.
                    if (!holder.phoneWatched) {
                        holder.phoneWatched = true
                        phoneInput.findViewById<EditTextWithPasteListener>(R.id.phoneTextInput)
                            .addTextChangedListener(PhoneNumberTextWatcher(phoneInput, countryModel))
                        phoneInput.findViewById<EditTextWithPasteListener>(R.id.phoneTextInput)
                            .addTextChangedListener(PhoneNumberFormattingTextWatcher())
                    }
                    phoneInput.findViewById<EditTextWithPasteListener>(R.id.phoneTextInput).inputType =
                        InputType.TYPE_CLASS_PHONE

                    phoneInput.findViewById<EditTextWithPasteListener>(R.id.phoneTextInput).hint =
                        label

                    // The flag click goes to handleCountryFlagClick; the country picked there
                    // reaches this row only as selectedCountry on a later bind.
                    phoneInput.setOnFlagClickListener(handleCountryFlagClick)

                    selectedCountry?.let {
                        phoneInput.setSelectedCountry(it)
                    }

                    // A stored non-blank phone value refills the phone input on each bind.
                    if (this.values[key] != null && this.values[key]!!.isNotBlank()) {
                        phoneInput.findViewById<EditTextWithPasteListener>(R.id.phoneTextInput).setText(this.values[key])
                    }

                    phoneInput.findViewById<EditTextWithPasteListener>(R.id.phoneTextInput)
                }

                "password" -> {
                    // A password field sets its input type and mask each time, because a recycled
                    // holder may carry another field's settings.
                    textInput.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    textInput.transformationMethod = PasswordTransformationMethod()
                    textInput.hint = label

                    // Sync field with any pre-existing value
                    if (this.values[key] != null && this.values[key]!!.isNotBlank() && textInput.text.toString() != this.values[key]) {
                        textInput.setText(this.values[key])
                    }

                    textInput
                }

                else -> {
                    // Clears the password mask a recycled holder may still carry from an earlier
                    // password field.
                    textInput.transformationMethod = null
                    textInput.inputType =
                        if (authFormType == "email") InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS else InputType.TYPE_CLASS_TEXT
                    textInput.hint = label

                    // Sync field with any pre-existing value
                    if (this.values[key] != null && this.values[key]!!.isNotBlank() && textInput.text.toString() != this.values[key]) {
                        textInput.setText(this.values[key])
                    }

                    textInput
                }
            }

        // Gives each field a description from its key, e.g. "otp-auth-field" for key "otp".
        field.contentDescription = "$key-auth-field"

        // Replaces any earlier widget stored for this key.
        fieldViews.put(key, field)

        // Reset validation status
        field.background.clearColorFilter()

        // Listen for text changes.
        textInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The watcher is added after the stored value is written back, so that refill does not
            // call updateValue; the watcher reports to the key captured in this bind.
            override fun afterTextChanged(s: Editable?) {
                if (shouldUpdateValue(s.toString())) {
                    updateValue(key, s.toString())
                }
            }
        }.also { holder.textWatcher = it })

        // Listen for spinner item selection
        authSelectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 is the hint, so position n maps to the (n - 1)th key in the same
                // order sort used to build the spinner.
                val optionKeys = (options.toList()
                    .sortedWith { a, b -> compareValues(a.second.order, b.second.order) }.map { it.first })

                // Picking the hint entry leaves the stored value unchanged.
                if (position != 0) {
                    updateValue(key, optionKeys[position - 1]!!)

                    // A picked option can meet other fields' showWhen conditions, so visibility is
                    // checked again.
                    updateFieldVisibility();
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        (field as? EditText)?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                focusTimes[v] = System.currentTimeMillis()
            } else {
                // A blur within 300 ms of gaining focus counts as spurious.
                fun isIgnoreBlur() =
                    System.currentTimeMillis() - (focusTimes[v] ?: 0) < 300 // Blur within 300 ms of gaining focus

                if (isIgnoreBlur()) {
                    // Give focus back unless another EditText already has focus
                    Handler().post {
                        if (activity.currentFocus !is EditText) {
                            v.requestFocus()
                        }
                    }
                } else {
                    // Hide keyboard unless another EditText already has focus
                    Handler().post {
                        if (activity.currentFocus !is EditText) {
                            hideKeyboard(v, hasFocus)
                        }
                    }
                }
            }
        }

        // Each bind rechecks every field, so a row bound later still follows the current values.
        updateFieldVisibility()
    }

    // Holds references to the views of one row
    class AuthFieldViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        // Use itemView to get a reference to the View object that corresponds to one row in your RecyclerView
        val textInput = itemView.findViewById<AppCompatEditText>(R.id.textInput)
        val phoneInput = itemView.findViewById<PhoneInput>(R.id.phoneInput)
        val authSelectSpinner = itemView.findViewById<Spinner>(R.id.authSelectSpinner)
        val authSpinnerButton = itemView.findViewById<Button>(R.id.authSpinnerButton)
        val rootView = v;
        /**
         * Kept so the next bind of this holder can remove the watcher before adding its own.
         */
        var textWatcher: TextWatcher? = null
        /**
         * Marks that the phone watchers are already on this holder's phone field.
         */
        var phoneWatched = false
    }

    /**
     * E.g. a first blank afterTextChanged returns false and clears the flag; any later blank or
     * non-blank change returns true.
     */
    private fun shouldUpdateValue(value: String): Boolean {
        // Check if the value is blank and the flag is true
        if (value.isBlank() && ignoreBlankOnce) {
            ignoreBlankOnce = false  // Set the flag to false after ignoring it once
            return false
        }

        // Otherwise, allow the update
        ignoreBlankOnce = false  // Ensure the flag is reset after a non-ignored change
        return true
    }

    /**
     * Stores the value and then recomputes validity for every key in values, not only for the
     * changed one.
     */
    private fun updateValue(key: String, value: String) {
        values[key] = value

        // Uses calling code 1 when no country is selected.
        val countryDiallingCode = selectedCountry?.callingCode ?: 1

        val newValidity = values.mapValues { (entryKey, entryValue) ->
            val matchingField = fieldList.find { it.first == entryKey }!!
            val authField = matchingField.second

            val invalid =
                if (!PairMatcher.matches(matchingField, values)) {
                    false
                } else if (authField.type == "tel") {
                    !PhoneFormatter.isValid(
                        entryValue,
                        countryDiallingCode
                    )
                } else if (authField.type == "email") {
                    !Patterns.EMAIL_ADDRESS.matcher(entryValue).matches()
                } else {
                    // text or password input
                    TextUtils.isEmpty(entryValue)
                }

            invalid
        }

        validity = newValidity

        // Only fields with a bound widget are tinted: red over the background when invalid,
        // cleared otherwise.
        fieldViews.forEach { (key, view) ->
            val isInvalid = validity[key] == true

            (view as? View)?.apply {
                if (isInvalid) {
                    context?.let {
                        background.setColorFilter(
                            ContextCompat.getColor(
                                it,
                                R.color.colorRed
                            ), PorterDuff.Mode.SRC_ATOP
                        )
                    }
                } else {
                    background.clearColorFilter()
                }
            }
        }

        // Saving the partner id with the values lets an adapter built later for the same partner
        // start from them.
        authorisationListModel.partnerId = appModel.partnerData.value?.partnerType?.id
        authorisationListModel.formValues = values

        // Only fields that pass PairMatcher.matches are reported, while validity is passed whole,
        // excluded fields included.
        val currentFields: MutableMap<String, String> = mutableMapOf()
        for ((key, value) in values) {
            if (PairMatcher.matches(
                    fieldList.find { it.first == key }!!,
                    values
                )
            ) {
                currentFields[key] = value
            }
        }

        handleValuesChanged(currentFields, validity)
    }
}

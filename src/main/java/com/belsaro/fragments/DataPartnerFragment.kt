/*
 * Shows the sign-in form for one data partner, using the partner configuration held by the
 * activity's view model to set the logo, field hints and input types, and to choose whether the
 * username is checked as a phone number or as an email. Two text watchers and the connect button's
 * click handler run the same validation, tinting each field's underline accent or red and
 * switching between the active and inactive button backgrounds. Once both fields pass on click,
 * animateStart shifts the layout, starts a slow progress fill and posts or updates an account
 * through this fragment's own view model. Error and token-expiry events navigate away to their own
 * screens. onActivityCreated wires everything only after onCreateView has set binding, and
 * onDestroyView stops the fill.
 */
package com.belsaro.fragments

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController

import com.belsaro.MainActivity
import com.belsaro.R
import com.belsaro.api.Api
import com.belsaro.api.requests.AccountRequest
import com.belsaro.databinding.FragmentDataPartnerBinding
import com.belsaro.helpers.fromDpToPx
import com.belsaro.models.DataPartnerViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class DataPartnerFragment : Fragment() {

    //region Properties
    lateinit var binding: FragmentDataPartnerBinding
    lateinit var viewModel: DataPartnerViewModel
    /**
     * Lower-cased partner id from the latest configuration, sent as data_partner in every
     * AccountRequest; it keeps its initial value until the partner observer first fires.
     */
    private var dataPartnerId = ""
    var accountId = ""
    /**
     * Chooses the phone or the email check in both watchers and the click handler; only
     * observeData sets it, and only to true, when the username type is anything but "email".
     */
    var phoneValidation = false
    /** The connect button's progress fill; cancelled with the view. */
    private var widthAnimator: ValueAnimator? = null


    companion object {
        private const val TAG = "DataPartnerFragment"
    }
    //endregion

    //region onCreate
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_data_partner,
            container,
            false
        )

        return binding.root
    }
    //endregion

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Must be assigned before the calls below, because observeData observes viewModel.account
        // and animateStart calls putAccount or postAccount on it.
        viewModel = ViewModelProviders.of(this)
            .get(DataPartnerViewModel::class.java)

        observeData()
        observeError()
        observeTokenExpiration()
        btnConnectClick()
        setPrivacyTextUnderlined()
        setOnBackPressed()
        inactivityBtn()

        // Set after the observers are attached, so typed characters are masked as dots whatever
        // the field's XML declares.
        binding.passwordEditText.transformationMethod = PasswordTransformationMethod()
    }

    //region btnInactive
    private fun inactivityBtn() {
        // Re-validates on every keystroke so the button look follows the current state of both
        // fields; the password watcher below repeats the same decision so that editing either
        // field updates it.
        binding.usernameEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: with phoneValidation true, a valid phone number and a blank password,
                // the username turns accent, the password red and the inactive background stays
                // visible.
                if (phoneValidation){
                    if (isPhoneValid(binding.usernameEditText.text.toString())){
                        blueBorderEditText()
                        if (!isEmpty(binding.passwordEditText)){
                            blueBorderPasswordEditText()
                            // Only the backgrounds change here; btnConnect itself stays clickable,
                            // so the click handler validates again on its own.
                            binding.btnInActiveConnectDefaultBgView.visibility = View.INVISIBLE
                            binding.btnConnectDefaultBgView.visibility = View.VISIBLE
                        }else{
                            redBorderPasswordEditText()
                            binding.btnInActiveConnectDefaultBgView.visibility = View.VISIBLE
                            binding.btnConnectDefaultBgView.visibility = View.INVISIBLE
                        }
                    }else{
                        binding.btnInActiveConnectDefaultBgView.visibility = View.VISIBLE
                        binding.btnConnectDefaultBgView.visibility = View.INVISIBLE
                        redBorderEditText()
                    }
                }else{
                    if (isEmailValid(binding.usernameEditText.text.toString())){
                        blueBorderEditText()
                        if (!isEmpty(binding.passwordEditText)){
                            blueBorderPasswordEditText()
                            binding.btnInActiveConnectDefaultBgView.visibility = View.INVISIBLE
                            binding.btnConnectDefaultBgView.visibility = View.VISIBLE
                        }else{
                            redBorderPasswordEditText()
                            binding.btnInActiveConnectDefaultBgView.visibility = View.VISIBLE
                            binding.btnConnectDefaultBgView.visibility = View.INVISIBLE
                        }
                    }else{
                        binding.btnInActiveConnectDefaultBgView.visibility = View.VISIBLE
                        binding.btnConnectDefaultBgView.visibility = View.INVISIBLE
                        redBorderEditText()
                    }
                }
            }
        })

        // Identical to the username watcher, including the username check, so typing a password
        // into an empty form still tints the username red.
        binding.passwordEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (phoneValidation){
                    if (isPhoneValid(binding.usernameEditText.text.toString())){
                        blueBorderEditText()
                        if (!isEmpty(binding.passwordEditText)){
                            blueBorderPasswordEditText()
                            binding.btnInActiveConnectDefaultBgView.visibility = View.INVISIBLE
                            binding.btnConnectDefaultBgView.visibility = View.VISIBLE
                        }else{
                            redBorderPasswordEditText()
                            binding.btnInActiveConnectDefaultBgView.visibility = View.VISIBLE
                            binding.btnConnectDefaultBgView.visibility = View.INVISIBLE
                        }
                    }else {
                        binding.btnInActiveConnectDefaultBgView.visibility = View.VISIBLE
                        binding.btnConnectDefaultBgView.visibility = View.INVISIBLE
                        redBorderEditText()
                    }
                }else{
                    if (isEmailValid(binding.usernameEditText.text.toString())){
                        blueBorderEditText()
                        if (!isEmpty(binding.passwordEditText)){
                            blueBorderPasswordEditText()
                            binding.btnInActiveConnectDefaultBgView.visibility = View.INVISIBLE
                            binding.btnConnectDefaultBgView.visibility = View.VISIBLE
                        }else{
                            redBorderPasswordEditText()
                            binding.btnInActiveConnectDefaultBgView.visibility = View.VISIBLE
                            binding.btnConnectDefaultBgView.visibility = View.INVISIBLE
                        }
                    }else{
                        binding.btnInActiveConnectDefaultBgView.visibility = View.VISIBLE
                        binding.btnConnectDefaultBgView.visibility = View.INVISIBLE
                        redBorderEditText()
                    }
                }
            }
        })
    }
    //endregion

    //region onBackPressed
    private fun setOnBackPressed(){
        // Closing through the toolbar goes through the activity's normal back handling rather than
        // a direct navigation action.
        binding.toolbarCloseHolder.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                activity?.onBackPressed()
            }
        })
    }
    //endregion

    //region setUnderLineText
    private fun setPrivacyTextUnderlined() {
        // The text to underline comes from a string resource and must appear verbatim (same case)
        // in the privacy TextView's text, or nothing is underlined.
        setUnderLineText(binding.dataPartnerPrivacyTextView, getString(R.string.data_partner_privacy_underlined_text))
    }
    //endregion

    //region ObserveData
    private fun observeData() {
        (activity as? MainActivity)?.viewModel?.dataPartner?.observe(viewLifecycleOwner, Observer {
            // Populate the logo
            it?.configuration?.logo_url?.let { url ->
                setPartnerLogo(url)
            }

            //RETURN Username and Password
            val username = it?.configuration?.username
            // Both username and password are null-safe, so a configuration without them leaves the
            // email branch unused and falls into the phone branch below.
            val password = it?.configuration?.password

            // The comparison is exact and case-sensitive: "email" gives an email keyboard, while
            // "Email", another value or null switches to phone handling.
            if (username?.type == "email"){
               binding.usernameEditText.inputType = (
                       InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            }else{
                // A PhoneNumberFormattingTextWatcher is added each time the observer reaches this
                // branch, and it reformats the digits as the user types.
                phoneValidation = true
                binding.usernameEditText.addTextChangedListener(PhoneNumberFormattingTextWatcher())
                binding.usernameEditText.inputType = (InputType.TYPE_CLASS_PHONE)
            }

            // Only the exact type "password" gets the masked password variation; any other value
            // gives plain text input.
            if (password?.type == "password"){
                binding.passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }else{
               binding.passwordEditText.inputType = InputType.TYPE_CLASS_TEXT
            }

            // Hints come straight from the configuration labels; a null label clears the hint.
            binding.usernameEditText.hint = username?.label
            binding.passwordEditText.hint = password?.label

            // Example: an id whose string form is "ABC123" is stored as "abc123".
            dataPartnerId = it.id.toString().toLowerCase()
        })

        // The account result is handled by AccountStatusObserver, which receives this fragment
        // instance.
        viewModel.account.observe(viewLifecycleOwner, AccountStatusObserver(this))
    }
    //endregion

    //region Connect button
    private fun btnConnectClick() {
        // The checks run in a fixed order (non-empty username, then phone or email format, then
        // non-empty password), and only the last success calls animateStart.
        binding.btnConnect.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                // An empty or whitespace-only username is rejected here before any format check
                // runs.
                if (!isEmpty(binding.usernameEditText)){
                    blueBorderEditText()
                    if (phoneValidation){
                        if (isPhoneValid(binding.usernameEditText.text
                                .toString())){
                            blueBorderEditText()
                            if (!isEmpty(binding.passwordEditText)){
                                blueBorderPasswordEditText()
                                animateStart()
                            }else{
                                redBorderPasswordEditText()
                            }
                        }else {
                            redBorderEditText()
                        }
                    }else{
                        if (isEmailValid(binding.usernameEditText.text
                                .toString())){
                            blueBorderEditText()
                            if (!isEmpty(binding.passwordEditText)){
                                blueBorderPasswordEditText()
                                animateStart()
                            }else{
                                redBorderPasswordEditText()
                            }
                        }else {
                            redBorderEditText()
                        }
                    }
                }else{
                    redBorderEditText()
                }
            }
        })
    }

    //EditText Borders Color
    fun redBorderEditText(){
        // Tints the field's background drawable with SRC_ATOP so only the drawn underline changes
        // colour; without a context (detached fragment) nothing happens.
        context?.let {
            val red = ContextCompat.getColor(it, R.color.colorRed)
            binding.usernameEditText.background.setColorFilter(red, PorterDuff.Mode.SRC_ATOP)
        }
    }
    fun redBorderPasswordEditText(){
        context?.let {
            val red = ContextCompat.getColor(it, R.color.colorRed)
            binding.passwordEditText.background.setColorFilter(red, PorterDuff.Mode.SRC_ATOP)
        }
    }
    /**
     * Accent is the neutral or valid colour and is also restored in onResume.
     */
    fun blueBorderEditText(){
        context?.let {
            val accent = ContextCompat.getColor(it, R.color.colorAccent)
            binding.usernameEditText.background.setColorFilter(accent, PorterDuff.Mode.SRC_ATOP)
        }
    }
    fun blueBorderPasswordEditText(){
        context?.let {
            val accent = ContextCompat.getColor(it, R.color.colorAccent)
            binding.passwordEditText.background.setColorFilter(accent, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * Runs only after the click handler has accepted both fields. It switches the button to its
     * connecting look and disables it first, then sends the credentials. The look changes even
     * when no request ends up being sent.
     */
    private fun animateStart() {
        // Disabling comes before any request so a second tap during the slow fill cannot send the
        // credentials twice.
        binding.btnConnect.isEnabled = false
        binding.btnConnectProgressBgView.visibility = View.VISIBLE
        // Cloning the current constraints and changing only one link keeps every other constraint
        // in partnerHolder as it is.
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.partnerHolder)
        // Pins the top of phoneEditLayout 38 dp below the logo; the dp value is converted to
        // pixels using the current resources.
        constraintSet.connect(
            R.id.phoneEditLayout,
            ConstraintSet.TOP,
            R.id.partnerLogoImageView,
            ConstraintSet.BOTTOM,
            38.fromDpToPx(resources).toInt())

        constraintSet.applyTo(binding.partnerHolder)

        // The target width is read from the button now, so the fill ends at exactly the button's
        // current width in pixels.
        val widthAnimator = ValueAnimator.ofInt(0, binding.btnConnect.width)
        this.widthAnimator = widthAnimator
        // 300000 ms is five minutes. With DecelerateInterpolator(20F) most of the width appears in
        // the first moments and the rest creeps in slowly, so the bar looks busy while the request
        // is pending.
        widthAnimator.duration = 300000
        widthAnimator.interpolator = DecelerateInterpolator(20F)
        // Each frame writes the new width into the progress view's layout params, and
        // requestLayout is needed for that width to be applied.
        widthAnimator.addUpdateListener {
            binding.btnConnectProgressBgView.layoutParams.width = it.animatedValue as Int
            binding.btnConnectProgressBgView.requestLayout()
        }
        widthAnimator.start()

        binding.warningText.visibility = View.INVISIBLE
        binding.btnConnect.text = getString(R.string.btn_connecting_text)


        // post or update account with user credentials and partner_id
        val userId = Api.instance.userId
        // Read once here: an existing account id means the account is updated, and no id means a
        // new one is created.
        val accountId = (activity as? MainActivity)?.viewModel?.accountId?.value
        (activity as? MainActivity)?.viewModel?.username?.value = binding.usernameEditText.text
            .toString()
        (activity as? MainActivity)?.viewModel?.password?.value = binding.passwordEditText.text
            .toString()

        // Both branches build the same AccountRequest from the raw field text, so phone input is
        // sent with any separators the formatting watcher inserted.
        if (phoneValidation) {
            // With no userId the request is null and neither putAccount nor postAccount is
            // called.
            val phoneRequest = userId?.let {
                AccountRequest(
                    worker = it,
                    credentials = AccountRequest.Credentials(
                        binding.usernameEditText.text
                            .toString(), binding.passwordEditText.text.toString()),
                    data_partner = dataPartnerId)
            }

            // This branch re-reads the account id from the activity view model instead of using
            // the local value, so the update only runs if that id is still set.
            if (accountId != null) {
                phoneRequest?.let {
                    (activity as? MainActivity)?.viewModel?.accountId?.value?.let { id ->
                        viewModel.putAccount(
                            id,
                            phoneRequest
                        )
                    }
                }
            } else phoneRequest?.let {
                viewModel.postAccount(
                    it
                )
            }
        } else {
            val emailRequest = userId?.let {
                AccountRequest(
                    worker = it,
                    credentials = AccountRequest.Credentials(
                        binding.usernameEditText.text
                            .toString(), binding.passwordEditText.text.toString()),
                    data_partner = dataPartnerId)
            }

            // Example: a stored account id leads to putAccount(accountId, request), and none leads
            // to postAccount(request).
            if (accountId != null) {
                emailRequest?.let {
                    (viewModel.putAccount(
                        accountId,
                        emailRequest
                    ))
                }
            } else emailRequest?.let {
                viewModel.postAccount(
                    it
                )
            }
        }
    }
    //endregion

    fun isEmailValid(email: CharSequence): Boolean {
        // Uses the platform's EMAIL_ADDRESS pattern, and matches() requires the whole text to fit
        // the pattern, not just part of it.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun isPhoneValid(number: CharSequence): Boolean {
        // Uses the platform's PHONE pattern on the whole text, which accepts digits together with
        // common separators such as spaces and dashes.
        return android.util.Patterns.PHONE.matcher(number).matches()
    }

    //region Observe Error
    private fun observeError() {
        viewModel.showErrorFragment.observe(viewLifecycleOwner, Observer {
            // Any non-null value from consume() leads to the error screen.
            val errorOccurred = it.consume()
            if (errorOccurred != null) {
                binding.root.findNavController()
                    .navigate(R.id.action_dataPartnerFragment_to_errorFragment)
            }
        })
    }
    //endregion

    //region Observe Token Expiration
    private fun observeTokenExpiration() {
        // Observed with the view's lifecycle, so events only arrive while this fragment's view
        // exists.
        Api.instance.showTokenExpireError.observe(viewLifecycleOwner, Observer {
            val showTokenExpire = it.consume()
            // Only an explicit true navigates; a consumed false or a null result (already
            // consumed) is ignored.
            if (showTokenExpire != null && showTokenExpire == true) {
                binding.root.findNavController()
                    .navigate(R.id.action_dataPartnerFragment_to_tokenExpireFragment)
            }
        })
    }
    //endregion

    override fun onDestroyView() {
        super.onDestroyView()
        // The update listener writes into binding views, so the fill is cancelled together with
        // the view it resizes.
        widthAnimator?.cancel()
    }

    //region OnResume method
    override fun onResume() {
        super.onResume()
        // Hides any soft keyboard left open when the screen returns to the foreground.
        hideKeyboard(binding.root)
        // Resetting both tints clears red error borders from an earlier attempt each time the
        // screen is resumed.
        blueBorderEditText()
        blueBorderPasswordEditText()
    }
    //endregion

    private fun hideKeyboard(view: View) {
        // Uses the passed view's window token, which identifies the window whose keyboard is
        // closed.
        val imm =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    //region isEmpty method
    private fun isEmpty(etText: EditText): Boolean {
        // The trim drops every character up to and including space at both ends, so "   " or a
        // lone tab count as empty.
        return etText.text.toString().trim { it <= ' ' }.isEmpty()
    }
    //endregion

    //region Navigate To method
    fun navigateToTwoFactorAuth() {
        // Both public navigation methods use binding.root, so they need a view whose NavController
        // can be found.
        binding.root.findNavController()
            .navigate(R.id.action_dataPartnerFragment_to_dataPartnerTwoFactorAuthFragment)
    }

    fun navigateToConnecting() {
        binding.root.findNavController()
            .navigate(R.id.action_dataPartnerFragment_to_dataPartnerConnectingFragment)
    }

    /**
     * Reached only through the privacy text's click listener.
     */
    private fun navigateToTermsConditions() {
        binding.root.findNavController()
            .navigate(R.id.action_dataPartnerFragment_to_termsConditionsFragment)
    }

    private fun setUnderLineText(tv: TextView, textToUnderLine: String) {
        val fullText = tv.text.toString()
        // The search is case-sensitive (ignoreCase false), and the loop only starts if this first
        // search finds a match.
        var matchStart = fullText.indexOf(textToUnderLine, 0, false)
        val underlineSpan = UnderlineSpan()
        val spannable = SpannableString(tv.text)
        var searchFrom = 0
        // Example: a 14-character target found at index 9 gets a span from 9 to 23, then the
        // search resumes at 10.
        while (searchFrom < fullText.length && matchStart != -1) {
            matchStart = fullText.indexOf(textToUnderLine, searchFrom, false)
            if (matchStart == -1)
                break
            else {
                spannable.setSpan(
                    underlineSpan,
                    matchStart,
                    matchStart + textToUnderLine.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tv.setText(spannable,
                    TextView.BufferType.SPANNABLE
                )

                // The listener is on the whole TextView, so a tap anywhere on it opens the terms
                // screen, not just on the underlined words.
                tv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        navigateToTermsConditions()
                    }
                })
            }
            // Advancing by one instead of by the match length means overlapping occurrences are
            // also found.
            searchFrom = matchStart + 1
        }
    }
    //endregion

    //region Glide Image
    private fun setPartnerLogo(url: String) {
        // The progress bar is hidden as soon as the load ends, whether it succeeded or failed.
        Glide.with(binding.partnerLogoImageView)
            .load(url)
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    binding.partnerLogoProgressBar.visibility = View.GONE
                    // Returning false lets Glide carry on with its own handling, such as setting
                    // the loaded drawable into the view.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    binding.partnerLogoProgressBar.visibility = View.GONE
                    return false
                }
            })
            .into(binding.partnerLogoImageView)

    }
    //endregion
}

/*
 * Shows the login form for one data partner and sends the entered credentials to create or update
 * an account. Setup in onActivityCreated takes the shared view models from the host activity,
 * picks a default country, registers the LiveData observers and builds the AuthFormAdapter that
 * renders the fields. The observers then push the partner's fields, logo, selected country and
 * image, consent options and errors into the views. A tap on Connect checks the form, sends the
 * request through Api with AccountModel callbacks and moves to the connecting screen. Callbacks
 * are small named classes that hold the fragment and call its private methods, and updateLayout
 * re-checks after layout and after each field change whether the button overlaps the consent
 * options.
 */
package com.belsaro.fragments

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.Belsaro
import com.belsaro.BelsaroMainActivity
import com.belsaro.R
import com.belsaro.adapters.AuthFormAdapter
import com.belsaro.adapters.CountryListAdapter
import com.belsaro.adapters.ImageListAdapter
import com.belsaro.api.Api
import com.belsaro.api.model.InstitutionList
import com.belsaro.api.model.Permission
import com.belsaro.api.model.ResponseError
import com.belsaro.api.request.LoginRequest
import com.belsaro.components.ConsentOptions
import com.belsaro.helpers.Event
import com.belsaro.helpers.ImageLoader
import com.belsaro.helpers.SafeGridLayoutManager
import com.belsaro.helpers.buildLogoUrl
import com.belsaro.helpers.showAlertDialogWithOkButton
import com.belsaro.helpers.underlineClickableText
import com.belsaro.viewmodel.AccountModel
import com.belsaro.viewmodel.CountryViewModel
import com.belsaro.viewmodel.LinkViewModel
import com.belsaro.viewmodel.PartnerInfo
import com.belsaro.viewmodel.PartnerListViewModel
import com.belsaro.viewmodel.SessionViewModel
import org.json.JSONObject
import java.util.Locale

/**
 * The observer and callback classes below keep a reference to this fragment and call its private
 * members, which Kotlin allows because they are nested in it.
 */
class DataPartnerLoginFragment : Fragment() {
    private lateinit var imageListModel: PartnerListViewModel
    private lateinit var authorisationListModel: SessionViewModel
    private lateinit var countryModel: CountryViewModel
    private lateinit var appModel: LinkViewModel
    private lateinit var accountModel: AccountModel

    private var partnerInfo: InstitutionList.Institution? = null
    /**
     * Null until onActivityCreated builds it; the callbacks reach it through ?. and so do nothing
     * before then, while connectAccount uses !!.
     */
    private var authFieldAdapter: AuthFormAdapter? = null

    private var viewInflated = false
    /**
     * Becomes true when connectAccount sends a request and is set back to false by the next
     * onActivityCreated; AccountStateObserver ignores every state while it is false.
     */
    private var loginInProgress = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewInflated = true
        return inflater.inflate(R.layout.fragment_data_partner_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Raises the root view's elevation, so it draws above sibling views that have a lower Z.
        ViewCompat.setTranslationZ(view, 1f)

        // Runs before the adapter exists; updateLayout only posts its check, so the measuring
        // happens after the first layout pass.
        updateLayout()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Reset for each new view, so an account state left from an earlier login cannot trigger
        // navigation in AccountStateObserver before this view has sent its own request.
        loginInProgress = false
        // All view models come from the activity, so they are shared with the other fragments of
        // this flow and outlive this fragment. The cast requires the host to be
        // BelsaroMainActivity.
        accountModel = ViewModelProviders.of(
        activity!! as BelsaroMainActivity
    ).get(AccountModel::class.java)
        countryModel = ViewModelProviders.of(activity!!).get(CountryViewModel::class.java)
        imageListModel = ViewModelProviders.of(activity!!).get(PartnerListViewModel::class.java)
        authorisationListModel = ViewModelProviders.of(activity!!).get(SessionViewModel::class.java)
        appModel = ViewModelProviders.of(activity as BelsaroMainActivity).get(LinkViewModel::class.java)

        // Only runs when no country is chosen yet, so an existing choice is kept. The network ISO
        // code is used, with "US" as the fallback when it is null or empty. For example "de"
        // becomes "DE", its display name in the device locale and the calling code that phoneUtil
        // gives for it.
        if (countryModel.selectedCountry.value == null) {
            val tm = activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val country = (tm.networkCountryIso ?: "").ifEmpty { "US" }.toUpperCase(Locale.ROOT)
            val countryLocale = Locale("", country)
            val countryCode = countryModel.phoneUtil.getCountryCodeForRegion(country)
            countryModel.selectedCountry.value =
                CountryListAdapter.Country(
                    countryLocale.displayCountry,
                    country,
                    countryCode
                )
        }
        (activity as? BelsaroMainActivity)?.viewModel?.partnerData?.observe(
            viewLifecycleOwner,
            PartnerDataObserver(
                this
            )
        )

        // Every observer is tied to viewLifecycleOwner, so it is removed with the view. LiveData
        // delivers to an observer only once the view is started, which is after authFieldAdapter
        // below has been built, so the observers that touch the adapter find it set.
        countryModel.selectedCountry.observe(
            viewLifecycleOwner,
            SelectedCountryObserver(
                this
            )
        )
        // When selectedImage is null, no image observer is registered and the adapter starts
        // with a null image.
        imageListModel.selectedImage?.observe(
            viewLifecycleOwner,
            AccountLiveDataObserver(
                this
            )
        )
        // The permission map alone is not enough; PermissionsObserver also waits for the client's
        // permissions.
        appModel.permissions.observe(
            viewLifecycleOwner,
            PermissionsObserver(
                this
            )
        )
        // The client's permissions may come after the map; then they fill the options.
        appModel.clientPermissions.observe(viewLifecycleOwner, Observer { PermissionsObserver(this).onChanged(appModel.permissions.value) })
        accountModel.accountState.observe(
            viewLifecycleOwner,
            AccountStateObserver(
                this
            )
        )
        // Api.instance is one shared object, so this observer sees token-expiry events raised by
        // any request.
        Api.instance.showTokenExpireError.observe(
            viewLifecycleOwner,
            TokenExpireObserver(
                this
            )
        )
        accountModel.accountError.observe(
            viewLifecycleOwner,
            AccountErrorObserver(this)
        )

        // Connect is the only way a login request is started from this screen.
        requireView().findViewById<AppCompatButton>(R.id.btnConnect).setOnClickListener(
            ConnectClickListener(
                this
            )
        )

        // Only the underlined part of the privacy text is clickable, and it opens the legal terms
        // page.
        underlineClickableText(
            requireView().findViewById<AppCompatTextView>(R.id.dataPartnerPrivacyTextView),
            getString(R.string.data_partner_privacy_underlined_text),
            PrivacyLinkAction(this)
        )

        requireView().findViewById<ConstraintLayout>(R.id.toolbarBackHolder).setOnClickListener(
            ToolbarBackClickListener(
                this
            )
        )

        // Built after the observers are registered but before any of them can fire. It gets the
        // current country and image as starting values, plus four callbacks through which the form
        // reports country picks, image picks, value changes and focus changes.
        authFieldAdapter = AuthFormAdapter(
            authorisationListModel,
            accountModel,
            appModel,
            countryModel,
            imageListModel,
            activity as FragmentActivity,
            countryModel.selectedCountry.value,
            imageListModel.selectedImage?.value,
            CountryPickAction(
                this
            ),
            ImagePickAction(
                this
            ),
            FieldValueAction(
                this
            ),
            FieldFocusAction(
                this
            )
        )
        requireView().findViewById<RecyclerView>(R.id.authFieldList).apply {
            layoutManager =
                SafeGridLayoutManager(
                    context
                )
            adapter = authFieldAdapter
        }

        // The consent options are filled here from the current map and the client's permissions
        // (appModel.clientPermissions) when both are in, as well as by the observers.
        val dataPartnerConfigMap = appModel.permissions.value
        if (dataPartnerConfigMap != null && appModel.clientPermissions.value != null) {
            requireView().findViewById<ConsentOptions>(R.id.consentOptions).updateConsentOptions(
                dataPartnerConfigMap,
                appModel.clientPermissions.value!!
            )
        }

        // The event records whether an account error is already set when the screen opens, and the
        // partner type's name, which is null when no partner data is loaded yet.
        val trackingProperties = JSONObject().apply {
            val dataPartnerInfo = (activity as? BelsaroMainActivity)?.viewModel?.partnerData?.value?.partnerType
            put("withError", accountModel.accountError.value != null)
            put("DataPartner", dataPartnerInfo?.name)
        }

        // When mixpanel is null, nothing is tracked.
        Belsaro.getInstance().mixpanel?.track("NavigatedToLogin", trackingProperties)
    }

    override fun onResume() {
        super.onResume()

        // Each time the screen resumes, any open soft keyboard is closed using the root view's
        // window token.
        view?.let {
           hideKeyboard(it)
        }
    }

    // Lets the field list shrink and scroll when the connect button would overlap the consent options
    private fun updateLayout() {
        // Posted to the field list, so the check runs after layout, when the on-screen positions
        // are final.
        requireView().findViewById<RecyclerView>(R.id.authFieldList).post(object: Runnable {
            override fun run() {
                val buttonLocation = IntArray(2)
                requireView().findViewById<AppCompatButton>(R.id.btnConnect).getLocationOnScreen(buttonLocation)
                val buttonTop = buttonLocation[1]

                val consentLocation = IntArray(2)
                requireView().findViewById<ConsentOptions>(R.id.consentOptions).getLocationOnScreen(consentLocation)
                val consentTop = consentLocation[1]

                // Compares the button's bottom edge with the top of the consent options. For
                // example, a button top of 1500 with a height of 120 ends at 1620, which is past a
                // consent top of 1600, so the list is squeezed.
                if (buttonTop + requireView().findViewById<AppCompatButton>(R.id.btnConnect).height > consentTop) {
                    requireView().findViewById<RecyclerView>(R.id.authFieldList)?.apply {
                        // A height of 0 lets the constraints below size the list. It then fills
                        // the gap between the error text and the button and scrolls inside it.
                        layoutParams.height = 0
                    }
                    ConstraintSet().apply {
                        // clone reads the current layout params, including the height just set,
                        // before the new links are added.
                        clone(requireView().findViewById<ConstraintLayout>(R.id.partnerHolder))
                        connect(R.id.authFieldList, ConstraintSet.TOP, R.id.loginErrorText, ConstraintSet.BOTTOM)
                        connect(R.id.authFieldList, ConstraintSet.BOTTOM, R.id.btnConnect, ConstraintSet.TOP)
                        // The margin of 30 is in pixels and keeps the button clear of the consent
                        // options.
                        connect(R.id.btnConnect, ConstraintSet.BOTTOM, R.id.consentOptions, ConstraintSet.TOP, 30)
                        applyTo(requireView().findViewById<ConstraintLayout>(R.id.partnerHolder))
                    }
                } else {
                    requireView().findViewById<RecyclerView>(R.id.authFieldList)?.apply {
                        // Fresh layout params carry no constraints and wrap the content. That is
                        // why the set below drops both bottom links and re-adds the top, left and
                        // right links.
                        layoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                    }
                    ConstraintSet().apply {
                        clone(requireView().findViewById<ConstraintLayout>(R.id.partnerHolder))
                        clear(R.id.authFieldList, ConstraintSet.BOTTOM)
                        clear(R.id.btnConnect, ConstraintSet.BOTTOM)
                        connect(R.id.authFieldList, ConstraintSet.TOP, R.id.loginErrorText, ConstraintSet.BOTTOM)
                        connect(R.id.authFieldList, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                        connect(R.id.authFieldList, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                        applyTo(requireView().findViewById<ConstraintLayout>(R.id.partnerHolder))
                    }
                }
            }
        })
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager: InputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flags value of 0 hides the keyboard however it was opened.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Null values are skipped. A new country is handed to the adapter, which then redraws every
     * row.
     */
    class SelectedCountryObserver(
        private val fragment: DataPartnerLoginFragment
    ) : Observer<CountryListAdapter.Country> {
        override fun onChanged(value: CountryListAdapter.Country?) {
            value?.let { country -> fragment.setSelectedCountry(country) }
        }
    }

    /**
     * Null values are skipped. A chosen image is handed to the adapter without a redraw.
     */
    class AccountLiveDataObserver(
        private val fragment: DataPartnerLoginFragment
    ) : Observer<ImageListAdapter.ImageItem> {
        override fun onChanged(value: ImageListAdapter.ImageItem?) {
            value?.let { item -> fragment.setSelectedItem(item) }
        }
    }

    /**
     * Drives the partner-specific parts of the screen in order: the form fields first, then the
     * logo, then the help link.
     */
    class PartnerDataObserver(
        val fragment: DataPartnerLoginFragment
    ) : Observer<PartnerInfo> {
        /**
         * The logo is found by the partner's id; a partner without a login URL gets no help link.
         */
        override fun onChanged(partnerInfo: PartnerInfo) {
                    fragment.setPartnerInfo(partnerInfo.partnerType)
                    fragment.loadPartnerLogo(partnerInfo.partnerType.id)
                    fragment.bindLoginUrl(partnerInfo.partnerType.loginUrl)
        }
    }

    /**
     * Used both when the permission map changes and, through the lambda in onActivityCreated, when
     * the client's permissions change; in that second case it gets the map's current value.
     */
    class PermissionsObserver(
        private val fragment: DataPartnerLoginFragment
    ) : Observer<Map<String?, Permission>> {

        /**
         * A null map, or permissions not yet in, leave the consent options as they are.
         */
        override fun onChanged(dataPartnerConfigMap: Map<String?, Permission>?) {
            val permissions = fragment.appModel.clientPermissions.value ?: return
            dataPartnerConfigMap?.let { map ->
                fragment.requireView().findViewById<ConsentOptions>(R.id.consentOptions).updateConsentOptions(
                    map,
                    permissions
                )
            }
        }
    }

    /**
     * Shows the partner logo area and flips partner_info_flipper to its second child. A null error
     * changes nothing, so an error already on screen stays until Connect hides it.
     */
    class AccountErrorObserver(
        private val fragment: DataPartnerLoginFragment
    ) : Observer<ResponseError> {
        override fun onChanged(error: ResponseError?) {
            // if there is an error after trying to log in, show the error
            if (error != null) {
                fragment.requireView().findViewById<ConstraintLayout>(R.id.partner_logo_layout).isVisible =
                    true
                fragment.requireView().findViewById<ViewFlipper>(R.id.partner_info_flipper).displayedChild =
                    1
                // a rejected login gets the generic login error text
                if (error.message == "User could not log in") {
                    fragment.requireView().findViewById<AppCompatTextView>(R.id.loginErrorText)
                        .isVisible = true
                    fragment.requireView().findViewById<AppCompatTextView>(R.id.loginErrorText).text =
                        fragment.getString(R.string.login_error_text)
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.lockIcon).isVisible =
                        true
                } else {
                    // Any other error shows the server's message as it is.
                    fragment.requireView().findViewById<AppCompatTextView>(R.id.loginErrorText)
                        .isVisible = true
                    fragment.requireView().findViewById<AppCompatTextView>(R.id.loginErrorText).text =
                        error.message
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.lockIcon).isVisible =
                        true
                }
            }
        }
    }

    /**
     * The dialog needs the host activity to be an AppCompatActivity, because of the cast below.
     */
    class TokenExpireObserver(
        private val fragment: DataPartnerLoginFragment
    ) : Observer<Event<Boolean>> {
        /**
         * The OK button has no action; the dialog only informs. Each expiry is shown once.
         */
        override fun onChanged(t: Event<Boolean>?) {
            if (t?.consume() == true) showAlertDialogWithOkButton(
                fragment.activity as AppCompatActivity,
                fragment.getString(R.string.token_expire_error),
                R.drawable.belsaro_symbol
            ) { dialog: DialogInterface, which: Int -> }
        }
    }

    class AccountStateObserver(
        private val fragment: DataPartnerLoginFragment
    ) : Observer<AccountModel.AccountState> {

        override fun onChanged(state: AccountModel.AccountState?) {
            // Only CREATED and PROCESSING move to the connecting screen; every other state,
            // including null, is ignored here, and so is a state left from a login that this view
            // did not send, which LiveData hands to each new observer.
            if (!fragment.loginInProgress) return
            when (state) {
                AccountModel.AccountState.CREATED -> {
                        navigateToLoading()
                }
                AccountModel.AccountState.PROCESSING -> {
                        navigateToLoading()
                }
                else -> {}
            }
        }

        /**
         * Uses the same navigation action as connectAccount. When the fragment's view is already
         * gone, nothing happens.
         */
        fun navigateToLoading() {
            fragment.view?.findNavController()?.navigate(R.id.action_dataPartnerLoginFragment_to_dataPartnerConnectingFragment)
        }
    }

    /**
     * popBackStack with inclusive set to false keeps the list fragment itself and removes every
     * screen above it.
     */
    class ToolbarBackClickListener(
        private val fragment: DataPartnerLoginFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Returns to the partner list, as the device Back does.
            fragment.view?.findNavController()?.popBackStack(R.id.listFragment, false)
        }
    }

    /**
     * The last error is cleared first, so a failed check leaves no stale message on screen. The
     * adapter's hasNoErrors decides whether anything is sent.
     */
    class ConnectClickListener(
        private val fragment: DataPartnerLoginFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.requireView().findViewById<AppCompatTextView>(R.id.loginErrorText).visibility = View.GONE
            fragment.requireView().findViewById<AppCompatImageView>(R.id.lockIcon).visibility = View.GONE
            if (fragment.authFieldAdapter?.hasNoErrors() == true) {
                // Disabled before sending, so a second tap cannot send a second request; nothing
                // in this class enables it again.
                v?.isEnabled = false
                fragment.connectAccount()
                v?.let { fragment.hideKeyboard(it) }
            }
        }
    }

    /**
     * Called by ImageLoader when the logo has loaded; it only hides the spinner.
     */
    class LogoLoadedAction(
        private val fragment: DataPartnerLoginFragment
    ) : Function0<Unit> {
        override fun invoke() {
            fragment.requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = false
        }
    }

    /**
     * When loading fails, the placeholder symbol replaces the logo, the partner name text becomes
     * visible, and the spinner is hidden.
     */
    class LogoFailedAction(
        private val fragment: DataPartnerLoginFragment
    ) : Function0<Unit> {
        override fun invoke() {
            fragment.requireView().findViewById<AppCompatImageView>(R.id.partnerLogoImageView).apply {
                setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.belsaro_symbol_transparent
                    )
                )
            }
            fragment.requireView().findViewById<AppCompatTextView>(R.id.partnerNameTextView).visibility = View.VISIBLE
            fragment.requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = false
        }
    }

    /**
     * Opens the partner's login help page in a Custom Tab, with the page title shown and the
     * toolbar in the primary color.
     */
    class LoginUrlClickListener(
        private val fragment: DataPartnerLoginFragment,
        private val partnerLoginUrl: String
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val customTabsIntent = CustomTabsIntent.Builder().apply {
                setShowTitle(true)
                setToolbarColor(
                        ContextCompat.getColor(fragment.requireContext(), R.color.colorPrimary)
                )
            }.build()
            try {
                customTabsIntent.launchUrl(fragment.requireContext(), Uri.parse(partnerLoginUrl))
            } catch(_: Exception){
                // opening the link is best effort
            }
        }
    }

    /**
     * Given to the adapter as its country-pick callback; it opens the country list.
     */
    class CountryPickAction(
        private val fragment: DataPartnerLoginFragment
    ) : Function0<Unit> {
        override fun invoke() {
            fragment.navigateToCountryList()
        }
    }

    /**
     * Only losing focus has an effect; gaining focus leaves the keyboard as it is.
     */
    class FieldFocusAction(
        private val fragment: DataPartnerLoginFragment
    ) : Function2<View, Boolean, Unit> {
        override fun invoke(view: View, hasFocus: Boolean) {
            if (!hasFocus) {
                fragment.hideKeyboard(view)
            }
        }
    }

    /**
     * The values and validity maps are not used; every reported change re-runs updateLayout's
     * overlap check.
     */
    class FieldValueAction(
        private val fragment: DataPartnerLoginFragment
    ) : Function2<Map<String, String>, Map<String, Boolean>, Unit> {
        override fun invoke(values: Map<String, String>, validity: Map<String, Boolean>) {
            fragment.refreshLayout()
        }
    }

    /**
     * Given to the adapter as its image-pick callback; it opens the image list.
     */
    class ImagePickAction(
        private val fragment: DataPartnerLoginFragment
    ) : Function0<Unit> {
        override fun invoke() {
            fragment.loadImageFragment()
        }
    }

    /**
     * Given to underlineClickableText as the action for the underlined privacy text.
     */
    class PrivacyLinkAction(
        private val fragment: DataPartnerLoginFragment
    ) : Function0<Unit> {
        override fun invoke() {
            fragment.openLegalTerms()
        }
    }

    private fun navigateToCountryList() {
        view?.findNavController()?.navigate(R.id.action_dataPartnerLoginFragment_to_countryListFragment)
    }

    /**
     * Checks the form again and sets loginInProgress, so AccountStateObserver will act. It then
     * builds and sends the request and goes to the connecting screen at once, without waiting for
     * a response. Partner data with an id and loaded client permissions must be present, because
     * both are read with !!. When Api has no userId, no request is built or sent, but the values
     * are still stored and the navigation still happens.
     */
    private fun connectAccount() {
        if (authFieldAdapter!!.hasNoErrors()) {
            loginInProgress = true
            val userId = Api.instance.userId
            val accountId = (activity as? BelsaroMainActivity)?.viewModel?.accountId?.value
            val dataPartnerId = (activity as? BelsaroMainActivity)?.viewModel?.partnerData?.value?.partnerType?.id!!
            val values = authFieldAdapter!!.values
            val loginRequest = userId?.let {
                LoginRequest(it, values, dataPartnerId, appModel.clientPermissions.value!!, Belsaro.getInstance().config.payDistributionConfig)
            }
            (activity as? BelsaroMainActivity)?.viewModel?.metadata?.value = values
            // A present account id selects putAccount with that account; otherwise a new account
            // is created with postAccount.
            if (accountId != null) {
                loginRequest?.let {
                    Api.instance.putAccount(accountId, loginRequest, AccountModel.PutAccountSuccessCallback(accountModel), AccountModel.PutAccountErrorCallback(accountModel))
                }
            } else {
                loginRequest?.let {
                    Api.instance.postAccount(loginRequest, AccountModel.PostAccountSuccessCallback(accountModel), AccountModel.PostAccountErrorCallback(accountModel))
                }
            }
            // The result of the call arrives later through the AccountModel callbacks, not here.
            view?.findNavController()?.navigate(R.id.action_dataPartnerLoginFragment_to_dataPartnerConnectingFragment)
        }
    }

    /**
     * The country is stored and then the whole list is redrawn, so the fields that show it update.
     */
    private fun setSelectedCountry(country: CountryListAdapter.Country) {
        authFieldAdapter?.apply {
            selectedCountry = country
            notifyDataSetChanged()
        }
    }

    /**
     * Unlike the country, this only stores the image; no redraw is asked for.
     */
    private fun setSelectedItem(item: ImageListAdapter.ImageItem) {
        authFieldAdapter?.selectedImage = item
    }

    /**
     * With a URL, the help text is set and tapping it opens that URL. Without one, no listener is
     * set, the help text keeps what the layout gave it, and the error text and lock icon are
     * hidden.
     */
    private fun bindLoginUrl(partnerLoginUrl: String?) {
        partnerLoginUrl?.let {
            requireView().findViewById<AppCompatTextView>(R.id.loginUrlText).text = getString(R.string.login_help_button_text)
            requireView().findViewById<AppCompatTextView>(R.id.loginUrlText).setOnClickListener(
                LoginUrlClickListener(this, it)
            )
        } ?: run {
            requireView().findViewById<AppCompatTextView>(R.id.loginErrorText).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.lockIcon).visibility = View.GONE
        }
    }

    /**
     * buildLogoUrl turns the id into a URL. The two callbacks either stop the spinner or show the
     * fallback symbol and name.
     */
    private fun loadPartnerLogo(img: String) {
        ImageLoader.loadCircleImage(
            requireView().findViewById<AppCompatImageView>(R.id.partnerLogoImageView),
            buildLogoUrl(img),
            0.0f,
            0,
            LogoLoadedAction(this),
            LogoFailedAction(this)
        )
    }

    /**
     * Stores the institution and rebuilds the form's field list. For example, requirements "pin"
     * with order 2 and "user" with order 1 become [user, pin]. Equal orders keep the map's order,
     * a null institution gives an empty form, and a null key throws.
     */
    private fun setPartnerInfo(institution: InstitutionList.Institution?) {
        partnerInfo = institution
        // The partner's auth requirements, in their order, are the form's fields.
        authFieldAdapter?.apply {
            fieldList = ArrayList(institution?.authRequirements.orEmpty().toList()
                .sortedBy { it.second.order }.map { (key, field) -> key!! to field })
            notifyDataSetChanged()
        }
    }

    private fun loadImageFragment() {
        view?.findNavController()?.navigate(R.id.action_dataPartnerLoginFragment_to_imageListFragment)
    }

    private fun refreshLayout() {
        updateLayout()
    }

    /**
     * Opens the legal terms in the app's external page screen, passing a title and a URL under the
     * keys "title" and "url".
     */
    private fun openLegalTerms() {
        val bundle = Bundle()
        bundle.putString("title", "Legal terms")
        bundle.putString("url", "https://legal.example/privacy-policy")
        view?.findNavController()?.navigate(
                R.id.action_dataPartnerLoginFragment_to_externalPageFragment,
                bundle
        )
    }
}

/*
 * Shows the screen for a data partner that is already connected, and switches its buttons and
 * texts between an extracting-data state and a connected state. onActivityCreated gets the
 * activity-scoped AccountModel and LinkViewModel, reads the starting status from the arguments,
 * registers observers, and schedules an account load unless the status is DONE. The partner,
 * account and status observers write into the fragment's fields and call updateViewsForStatus
 * again, so that method redraws everything from shared state on every change. The nested listener
 * and callback classes keep a reference to the fragment; the remove dialog ends in
 * RemoveClickListener, and a consumed removed event then leaves the screen.
 */
package com.belsaro.fragments

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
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
import com.belsaro.api.model.AccountStatus
import com.belsaro.api.model.ItemStatus
import com.belsaro.api.model.InstitutionList
import com.belsaro.api.request.PayDistributionConfigRequest
import com.belsaro.helpers.ImageLoader
import com.belsaro.helpers.buildLogoUrl
import com.belsaro.viewmodel.AccountModel
import com.belsaro.viewmodel.AccountModel.UpdatePdErrorCallback
import com.belsaro.viewmodel.AccountModel.UpdatePdSuccessCallback
import com.belsaro.viewmodel.LinkViewModel
import com.belsaro.viewmodel.PartnerInfo

/**
 * The success fragment is shown when a data partner has already been connected.
 */
class DataPartnerAlreadySuccessFragment : Fragment() {

    /**
     * Internal so RemoveClickListener can call deleteAccount on it; it is assigned in
     * onActivityCreated, and reading it earlier throws.
     */
    internal lateinit var viewModel: AccountModel
    private lateinit var appModel: LinkViewModel
    /**
     * Starts from the arguments and is null when none was passed; AccountStatusObserver replaces
     * it with each non-null status it receives.
     */
    private var accountStatus: AccountStatus? = null
    /**
     * Read once in onActivityCreated and not refreshed by PartnerStateObserver; only the
     * pay-distribution check uses it.
     */
    private var dataPartner: InstitutionList.Institution? = null
    /**
     * Lets repeated taps on firstButton send just one pay-distribution update; it is reset each
     * time onActivityCreated runs.
     */
    private var updateRequested = false
    /**
     * Stays empty until PartnerStateObserver delivers partner info, so the first render may format
     * an empty name into the texts.
     */
    private var partnerName: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_data_partner_already_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A Z translation of 1 draws this view above sibling views with lower elevation.
        ViewCompat.setTranslationZ(view, 1f)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateRequested = false

        if (activity == null) {
            // Fails before the casts below; a host that is not a BelsaroMainActivity would instead
            // throw ClassCastException on the cast.
            throw NullPointerException()
        }
        viewModel = ViewModelProviders.of(activity as BelsaroMainActivity).get(AccountModel::class.java)
        appModel = ViewModelProviders.of(activity as BelsaroMainActivity).get(LinkViewModel::class.java)

        // Null when partnerData has no value yet at this moment.
        dataPartner = (activity as? BelsaroMainActivity)?.viewModel?.partnerData?.value?.partnerType

        view?.let { view ->
            val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }

        val accountStatusArg = arguments?.getString(ACCOUNT_STATUS_KEY)
        // valueOf throws IllegalArgumentException for a string that is not an AccountStatus name;
        // a missing argument leaves the status null.
        accountStatus = accountStatusArg?.let { AccountStatus.valueOf(it) }

        (activity as? BelsaroMainActivity)?.viewModel?.partnerData?.observe(viewLifecycleOwner, PartnerStateObserver(this))
        // All observers use the view's lifecycle as owner, so they stop with the view.
        viewModel.account.observe(viewLifecycleOwner, AccountInfoObserver(this))
        // AccountIdObserver has an empty body, so account id changes trigger nothing here.
        viewModel.accountId.observe(viewLifecycleOwner, AccountIdObserver(this))
        viewModel.accountStatus.observe(viewLifecycleOwner, AccountStatusObserver(this))
        Api.instance.showTokenExpireError.observe(viewLifecycleOwner, TokenExpiredObserver(this))
        // A removed account leaves this screen, as on the partner error screen.
        viewModel.removed.observe(viewLifecycleOwner, Observer {
            // The screen is left only when consume() returns a value.
            it?.consume()?.let { activity?.onBackPressed() }
        })

        // LiveData observers deliver only once the view lifecycle is started, so this first render
        // uses the argument status and the still-empty partner name.
        updateViewsForStatus()

        // A null status also schedules the load; for example, with no argument and an account id
        // of "a1", loadAccount("a1") runs after 3 s.
        if (accountStatus != AccountStatus.DONE) {
            (activity as? BelsaroMainActivity)?.viewModel?.accountId?.value?.let { accountId ->
                val delayedOpenHandler = Handler()
                // The Handler posts to the current thread's looper, and the runnable uses the
                // account id captured now.
                delayedOpenHandler.postDelayed(DelayedAccountOpener(accountId, this), 3000)
            }
        }

        requireView().findViewById<View>(R.id.toolbarBackHolder).setOnClickListener(ToolbarBackClickListener(this))
        // In the extracting state this button goes back; otherwise it opens the remove dialog.
        // With no account id, or with a null userId, the tap does nothing.
        requireView().findViewById<View>(R.id.lowerButton).setOnClickListener {
            activity ?: return@setOnClickListener
            if (accountStatus == AccountStatus.EXTRACTING_DATA) {
                activity?.onBackPressed()
            } else {
                val accountId = (activity as? BelsaroMainActivity)?.viewModel?.accountId?.value ?: return@setOnClickListener
                if (Api.instance.userId != null) {
                    // activity was found non-null at the start of this click, which the !! relies
                    // on.
                    showRemoveDialog(this, activity!!, accountId)
                }
            }
        }

        // The upper button is only visible in the connected state, where it opens the partner
        // login screen.
        requireView().findViewById<View>(R.id.upperButton).setOnClickListener {
            val view = view ?: return@setOnClickListener
            val controller = view.findNavController()
            controller.navigate(R.id.action_dataPartnerAlreadySuccessFragment_to_dataPartnerLoginFragment)
        }
    }

    /**
     * All three must hold. clientPermissions must already have a value, or the !! throws.
     */
    private fun isPayDistributionUpdateAvailable(): Boolean {
        // When payDistributionConfig is null the && stops here, so clientPermissions is never
        // read.
        return Belsaro.getInstance().config.payDistributionConfig != null
                && appModel.clientPermissions.value!!.contains("update-pay-distribution")
                && dataPartner?.features?.payDistributionWrite?.supported == true
    }

    /**
     * Both branches set the same views, so calling this again from any observer redraws the screen
     * from the current fields.
     */
    private fun updateViewsForStatus() {
        if (accountStatus == AccountStatus.EXTRACTING_DATA) {
            // True only for a non-null list with exactly one entry; a null list gives false and
            // the "add another account" label.
            val onlyOneDataPartner = Belsaro.getInstance().config.dataPartners?.size == 1

            requireView().findViewById<View>(R.id.upperButton).visibility = View.GONE

            context?.let { context ->
                val colorAccent = ContextCompat.getColor(context, R.color.colorAccent)
                // Each context lookup is skipped when the fragment is detached, leaving the
                // earlier color or background in place.
                requireView().findViewById<View>(R.id.lowerButton).findViewById<AppCompatTextView>(R.id.label).setTextColor(colorAccent)
            }

            context?.let { context ->
                val background = ContextCompat.getDrawable(context, R.drawable.action_button_secondary_bg)
                // getDrawable can return null; the current background is then kept.
                if (background != null) {
                    requireView().findViewById<View>(R.id.lowerButton).background = background
                }
            }

            requireView().findViewById<View>(R.id.lowerButton).findViewById<AppCompatTextView>(R.id.label).text =
                getString(if (onlyOneDataPartner) R.string.success_back else R.string.success_add_another_account)
            // The text takes the partner name and the configured company name as its format
            // arguments.
            requireView().findViewById<AppCompatTextView>(R.id.successTextView).text =
                getString(R.string.already_success_extracting_data_with_company, partnerName, Belsaro.getInstance().config.companyName)
            requireView().findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text =
                getString(R.string.already_success_account_loading)
            // Returning here keeps the connected-state code below from overwriting this state.
            return
        }

        // Every other status, including null and DONE, is drawn as a connected account.
        requireView().findViewById<View>(R.id.upperButton).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.lowerButton).findViewById<AppCompatTextView>(R.id.label).text =
            getString(R.string.remove_connection)

        context?.let { context ->
            val colorRed = ContextCompat.getColor(context, R.color.colorRed)
            requireView().findViewById<View>(R.id.lowerButton).findViewById<AppCompatTextView>(R.id.label).setTextColor(colorRed)
        }

        context?.let { context ->
            val background = ContextCompat.getDrawable(context, R.drawable.action_button_ominous_bg)
            if (background != null) {
                requireView().findViewById<View>(R.id.lowerButton).background = background
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.successTextView).text =
            getString(R.string.already_success_text, partnerName)
        requireView().findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = partnerName

        if (isPayDistributionUpdateAvailable()) {
            val accountInfo = viewModel.account.value
            val payDistributionStatus = accountInfo?.payDistribution?.status

            // A scheduled update replaces the success text with a prompt and does not set up
            // firstButton.
            if (payDistributionStatus == ItemStatus.UPDATE_SCHEDULED) {
                requireView().findViewById<AppCompatTextView>(R.id.successTextView).text =
                    getString(R.string.pds_scheduled_prompt)

            } else {
                // Each render sets a new listener on firstButton, replacing the one set before.
                requireView().findViewById<View>(R.id.firstButton).setOnClickListener {
                    // Until the account is loaded there is no id to update, and the tap does nothing.
                    val accountIdStr = viewModel.account.value?.id ?: return@setOnClickListener
                    if (!updateRequested) {
                        // The flag is set before the request, so a second tap before navigation
                        // ends is ignored.
                        updateRequested = true

                        // Availability was checked at render time; if the config is null when the
                        // button is tapped, this throws.
                        val config = Belsaro.getInstance().config.payDistributionConfig
                            ?: throw NullPointerException()
                        val request = PayDistributionConfigRequest(config)

                        // Navigation follows right after posting, without waiting for the success
                        // or error callback.
                        Api.instance.postUpdatePd(accountIdStr, request, UpdatePdSuccessCallback(viewModel, accountIdStr), UpdatePdErrorCallback(viewModel))
                        view?.findNavController()?.navigate(R.id.action_dataPartnerAlreadySuccessFragment_to_dataPartnerConnectingFragment)
                    }
                }

                // The label text is a literal, not a string resource.
                requireView().findViewById<View>(R.id.firstButton).findViewById<AppCompatTextView>(R.id.label).text = "Update Pay Allocation"
                requireView().findViewById<View>(R.id.firstButton).visibility = View.VISIBLE
            }
        }
    }

    class PartnerStateObserver(private val fragment: DataPartnerAlreadySuccessFragment) : Observer<PartnerInfo> {
        /**
         * A null value is ignored; otherwise the name is stored, the logo is loaded and the screen
         * is redrawn.
         */
        override fun onChanged(partnerInfo: PartnerInfo?) {
            partnerInfo ?: return
            fragment.partnerName = partnerInfo.partnerType.name
            // requireView is safe to call here only because the observer is bound to
            // viewLifecycleOwner and so runs only while the view exists.
            loadPartnerLogo(fragment, partnerInfo.partnerType.id)
            fragment.updateViewsForStatus()
        }
    }

    /** The pay-distribution state shown is read from the account. */
    class AccountInfoObserver(private val fragment: DataPartnerAlreadySuccessFragment) : Observer<Account> {
        override fun onChanged(account: Account?) {
            // The delivered account is ignored; updateViewsForStatus reads viewModel.account.value
            // itself.
            fragment.updateViewsForStatus()
        }
    }

    class AccountIdObserver(private val fragment: DataPartnerAlreadySuccessFragment) : Observer<String?> {
        override fun onChanged(accountId: String?) {
        }
    }

    /** A loaded account's status replaces the one the screen opened with. */
    class AccountStatusObserver(private val fragment: DataPartnerAlreadySuccessFragment) : Observer<AccountStatus?> {
        override fun onChanged(status: AccountStatus?) {
            // A null status is skipped, so the screen keeps the last known status.
            status ?: return
            fragment.accountStatus = status
            fragment.updateViewsForStatus()
        }
    }

    class DelayedAccountOpener(private val accountId: String, private val fragment: DataPartnerAlreadySuccessFragment) : Runnable {
        override fun run() {
            // Runs 3 s after it is posted, with the account id captured when onActivityCreated
            // ran.
            fragment.viewModel.loadAccount(accountId)
        }
    }

    class ToolbarBackClickListener(private val fragment: DataPartnerAlreadySuccessFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.activity?.onBackPressed()
        }
    }

    class LogoLoadSuccessCallback(private val fragment: DataPartnerAlreadySuccessFragment) : () -> Unit {
        override fun invoke() {
            // view is null once the view is destroyed, and the safe call then skips the change.
            fragment.view?.findViewById<View>(R.id.partnerLogoImageView)?.visibility = View.VISIBLE
        }
    }

    class LogoLoadErrorCallback(private val fragment: DataPartnerAlreadySuccessFragment) : () -> Unit {
        override fun invoke() {
            // INVISIBLE hides the logo but keeps its layout space.
            fragment.view?.findViewById<View>(R.id.partnerLogoImageView)?.visibility = View.INVISIBLE
        }
    }

    companion object {

        /**
         * Callers must put an AccountStatus constant name under this key.
         */
        private const val ACCOUNT_STATUS_KEY = "accountStatus"

        private fun showRemoveDialog(fragment: DataPartnerAlreadySuccessFragment, context: Context, accountId: String) {
            val titleTextView = TextView(context)
            // The padding values are pixels, not dp.
            titleTextView.setPadding(30, 30, 30, 20)
            titleTextView.setTextColor(Color.BLACK)
            titleTextView.textSize = 18f
            titleTextView.text = fragment.getString(R.string.remove_alert_title, Belsaro.getInstance().config.companyName)

            // The negative button cancels the dialog; the positive button asks the view model to
            // delete the account.
            val builder = AlertDialog.Builder(context)
                    .setCustomTitle(titleTextView)
                    .setNegativeButton(fragment.getString(R.string.cancel),
                            CancelClickListener)
                    .setPositiveButton(fragment.getString(R.string.remove),
                            RemoveClickListener(fragment, accountId))
            builder.show()
        }

        private fun loadPartnerLogo(fragment: DataPartnerAlreadySuccessFragment, partnerId: String) {
            val imageView = fragment.requireView().findViewById<AppCompatImageView>(R.id.partnerLogoImageView)
            // The logo URL is built from the partner id, and the callbacks show the image when it
            // loads and hide it when loading fails.
            imageView.let { ImageLoader.loadCircleImage(it, buildLogoUrl(partnerId), 0F, 0,
                    LogoLoadSuccessCallback(fragment), LogoLoadErrorCallback(fragment)) }
        }
    }
}

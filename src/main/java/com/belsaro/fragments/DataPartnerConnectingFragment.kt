/*
 * Shows a spinning progress screen while a data-partner account connects, and picks the next
 * screen from each account result. onActivityCreated registers observers on the activity-scoped
 * AccountModel, the activity's shared viewModel, Api's token-expire stream and the request-failed
 * events. ConnectionResultObserver either copies the account into the activity's model and
 * navigates, or schedules a reload 3 seconds later whose result comes back through the same
 * observer, forming a polling loop. The viewInflated flag, set in onCreateView, makes that
 * observer ignore the value LiveData replays when it is registered. handleConnectionError maps the
 * stored account's error code to a target screen through the errors map.
 */
package com.belsaro.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.belsaro.helpers.Event
import com.belsaro.helpers.ImageLoader
import com.belsaro.helpers.buildLogoUrl
import com.belsaro.viewmodel.AccountModel
import com.belsaro.viewmodel.PartnerInfo
import java.util.Locale

/*
    Data Partner Connecting Fragment
 */
class DataPartnerConnectingFragment : Fragment() {
    /**
     * Assigned in onActivityCreated; the observers, DelayedRetryRunnable and handleConnectionError
     * all read it, so any use before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var accountModel: AccountModel
    /**
     * Set by PartnerInfoObserver to the lowercased partner id; onActivityCreated declares a local
     * of the same name that shadows it.
     */
    private var partnerName: String = ""
    /**
     * True from onCreateView until onActivityCreated or the first account result clears it; only
     * ConnectionResultObserver reads it.
     */
    private var viewInflated = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A translationZ of 1 raises this root above sibling views at a lower Z in the same
        // parent, so it draws on top of them.
        ViewCompat.setTranslationZ(view, 1.0f)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Set here because onCreateView runs before onActivityCreated, which may clear it again.
        viewInflated = true
        return inflater.inflate(R.layout.fragment_data_partner_connecting, container, false)
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed
     * and registered again for each new view, which is what causes the replay that viewInflated
     * skips.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Throws if the fragment is detached or the activity is not BelsaroMainActivity. The model
        // is scoped to the activity, so it is shared with its other fragments.
        accountModel = activity!!.run {
            ViewModelProviders.of(this as BelsaroMainActivity).get(AccountModel::class.java)
        }
        // With no account held yet there is no replay to skip, so the first fresh result counts.
        if (accountModel.account.value == null) viewInflated = false

        (activity as? BelsaroMainActivity)?.viewModel?.partnerData?.observe(viewLifecycleOwner,
            PartnerInfoObserver(
                this
            )
        )
        accountModel.account.observe(viewLifecycleOwner,
            ConnectionResultObserver(
                this
            )
        )

        Api.instance.showTokenExpireError.observe(viewLifecycleOwner,
            TokenExpireErrorObserver(
                this
            )
        )
        accountModel.requestFailed.observe(viewLifecycleOwner,
            ErrorNavigationObserver(
                this
            )
        )
        requireView().findViewById<ConstraintLayout>(R.id.toolbarBackHolder)
            .setOnClickListener(BackClickListener(this))

        // The pivot is half the view's own width and height, so the image spins about its centre:
        // one full turn per 1400 ms, at a constant speed thanks to the linear interpolator,
        // repeating until the view goes away.
        val animation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, .5f,
            Animation.RELATIVE_TO_SELF, .5f
        ).apply {
            duration = 1400
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
        requireView().findViewById<AppCompatImageView>(R.id.progressBar).startAnimation(animation)

        // Reads partnerData once, at this moment; if no partner is set yet, the notice is built
        // with an empty name.
        val partnerName = (activity as? BelsaroMainActivity)?.viewModel?.partnerData?.value?.partnerType?.name ?: ""
        requireView().findViewById<AppCompatTextView>(R.id.dataPartnerSuccessProgressNote).text = getString(
            R.string.connecting_security_notice_text_with_company,
            partnerName,
            Belsaro.getInstance().config.companyName
        )
    }

    override fun onResume() {
        super.onResume()
        view?.let {
            // Hides any soft keyboard still open for this window each time the screen returns to
            // the foreground.
            val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    class ErrorNavigationObserver(private val fragment: DataPartnerConnectingFragment) :
        Observer<Event<Boolean>> {
        override fun onChanged(event: Event<Boolean>?) {
            // A null event throws here; navigation happens only when consume() returns non-null,
            // and only while the view still exists.
            if (event!!.consume() != null) {
                fragment.view?.let { view ->
                    view.findNavController().navigate(R.id.action_dataPartnerConnectingFragment_to_errorFragment)
                }
            }
        }
    }

    class TokenExpireErrorObserver(private val fragment: DataPartnerConnectingFragment) :
        Observer<Any?> {
        override fun onChanged(value: Any?) {
        }
    }

    class PartnerInfoObserver(private val fragment: DataPartnerConnectingFragment) :
        Observer<PartnerInfo> {
        override fun onChanged(partnerInfo: PartnerInfo?) {

            // The logo loads only when the partner id is non-null; otherwise the image view is
            // left unchanged.
            partnerInfo?.partnerType?.id?.let {
                loadPartnerLogo(fragment, it)
            }

            // partnerInfo is asserted non-null here even though the logo step above tolerated null.
            val toolBarTitle =
                fragment.getString(
                    R.string.connecting_toolbar_title,
                    partnerInfo!!.partnerType.name
                )
            fragment.requireView().findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text =
                toolBarTitle
            // Uses the default locale for lowercasing, so the stored id can vary with the device
            // language.
            fragment.partnerName = partnerInfo.partnerType.id.lowercase(Locale.getDefault())
        }

    }

    class ConnectionResultObserver(val fragment: DataPartnerConnectingFragment) :
        Observer<Account> {

        /**
         * Holds the observer and, through it, the fragment until the posted delay runs.
         */
        class DelayedRetryRunnable(
            private val accountId: String,
            private val observer: ConnectionResultObserver
        ) : Runnable {
            override fun run() {
                // A screen that has been left for good reloads nothing.
                if (observer.fragment.isAdded) observer.fragment.accountModel.loadAccount(accountId)
            }
        }

        /**
         * Example: status CREATED with payDistribution status SYNCING stores the id and reloads
         * after 3000 ms; loadAccount then publishes a new account, this method runs again, and the
         * loop repeats until a READY, error or complete status navigates away.
         */
        override fun onChanged(account: Account?) {
            with(account) {
                val sharedModel = (fragment.activity as? BelsaroMainActivity)?.viewModel

                when {
                    // The first account value after each onCreateView is dropped and only clears
                    // the flag. LiveData hands its current value to a new observer, so this skips
                    // that replay.
                    fragment.viewInflated -> {
                        fragment.viewInflated = false
                    }
                    this?.status != null -> {
                        when (status) {
                            AccountStatus.CREATED,
                            AccountStatus.DUPLICATE -> {
                                // A null payDistribution gives a null item status, which falls to
                                // the else branch and is treated as an error.
                                when (payDistribution?.status) {
                                    ItemStatus.READY -> {
                                        // The account is copied into the activity's model before
                                        // navigating because handleConnectionError and the
                                        // following screens read it from there.
                                        sharedModel?.account?.value = this
                                        sharedModel?.accountId?.value = id
                                        navigateToPds(fragment)
                                    }
                                    // While the item is still in progress, only the id is shared;
                                    // the held account keeps its earlier value.
                                    ItemStatus.INSTALLING, ItemStatus.SYNCING, ItemStatus.RECONNECTING -> {
                                        sharedModel?.accountId?.value = id
                                        id?.let {
                                            // Handler() binds to the current thread's Looper,
                                            // which is the main thread here because LiveData
                                            // delivers to observers on it.
                                            Handler().postDelayed(
                                                DelayedRetryRunnable(
                                                    it, this@ConnectionResultObserver
                                                ), 3000
                                            )
                                        }
                                    }
                                    ItemStatus.LOGIN_ERROR -> {
                                        sharedModel?.account?.value = this
                                        sharedModel?.accountId?.value = id
                                        handleConnectionError(fragment)
                                    }
                                    // POOR_CONNECTION counts as a success, just like COMPLETE and
                                    // AVAILABLE.
                                    ItemStatus.COMPLETE, ItemStatus.AVAILABLE,ItemStatus.POOR_CONNECTION -> {
                                        sharedModel?.account?.value = this
                                        sharedModel?.accountId?.value = id
                                        navigateToSuccess(fragment)
                                    }
                                    else -> {
                                        sharedModel?.account?.value = this
                                        sharedModel?.accountId?.value = id
                                        handleConnectionError(fragment)
                                    }
                                }
                            }
                            AccountStatus.ERROR -> {
                                sharedModel?.account?.value = this
                                sharedModel?.accountId?.value = id
                                handleConnectionError(fragment)
                            }
                            AccountStatus.REQUIRES_INFO -> {
                                sharedModel?.account?.value = this
                                sharedModel?.accountId?.value = id

                                // handleConnectionError later compares the account's MFA type
                                // against email_address.
                                fragment.accountModel.accountMfaType = this.mfaType
                                // A new request: its type is the account's, and no earlier
                                // error's message stands on the MFA screen.
                                fragment.accountModel.mfaType = null
                                fragment.accountModel.clearError()
                                navigateToTwoFactor(fragment)
                            }
                            else -> {
                                // Any other account status keeps polling with the same 3-second
                                // delay.
                                sharedModel?.accountId?.value = id
                                id?.let {
                                    Handler().postDelayed(
                                        DelayedRetryRunnable(
                                            it, this@ConnectionResultObserver
                                        ), 3000
                                    )
                                }
                            }
                        }
                    }
                    else -> {
                        // With a null account, the id is set to null and no reload is scheduled,
                        // so the spinner stays until another value arrives.
                        sharedModel?.accountId?.value = this?.id
                        this?.id?.let {
                            Handler().postDelayed(
                                DelayedRetryRunnable(
                                    it, this@ConnectionResultObserver
                                ), 3000
                            )
                        }
                    }
                }
            }
        }
    }

    class BackClickListener(private val fragment: DataPartnerConnectingFragment) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            // Pops this screen from the back stack; does nothing once the view is gone.
            fragment.view?.findNavController()?.popBackStack()
        }
    }

    class LogoLoadSuccessCallback(private val fragment: DataPartnerConnectingFragment) : () -> Unit {
        override fun invoke() {
        }
    }

    class LogoLoadErrorCallback(private val fragment: DataPartnerConnectingFragment) : () -> Unit {
        override fun invoke() {
        }
    }

    companion object {
        private fun loadPartnerLogo(fragment: DataPartnerConnectingFragment, partnerId: String) {
            ImageLoader.loadCircleImage(
                fragment.requireView().findViewById(R.id.partnerLogoImageView),
                buildLogoUrl(partnerId),
                0f,
                0,
                LogoLoadSuccessCallback(fragment),
                LogoLoadErrorCallback(fragment)
            )
        }

        /**
         * Each navigation helper goes through the view's NavController and quietly does nothing if
         * the view has already been destroyed.
         */
        private fun navigateToPds(fragment: DataPartnerConnectingFragment) {
            fragment.view?.findNavController()
                ?.navigate(R.id.action_dataPartnerConnectingFragment_to_dataPartnerPDSFragment)
        }

        private fun navigateToSuccess(fragment: DataPartnerConnectingFragment) {
            fragment.view?.findNavController()
                ?.navigate(R.id.action_dataPartnerConnectingFragment_to_dataPartnerSuccessFragment)
        }

        private fun navigateToTwoFactor(fragment: DataPartnerConnectingFragment) {
            fragment.view?.findNavController()
                ?.navigate(R.id.action_dataPartnerConnectingFragment_to_dataPartnerTwoFactorAuthFragment)
        }

        /**
         * Reads the account from the activity's model, so every caller above stores it there
         * first.
         */
        private fun handleConnectionError(fragment: DataPartnerConnectingFragment) {
            val appModel = (fragment.activity as? BelsaroMainActivity)?.viewModel

            val account = appModel?.account?.value
            // The account's own error code takes precedence; the payDistribution code is used only
            // when the account has none.
            var errorCode = account?.errorCode ?: account?.payDistribution?.errorCode
            if (errorCode == null) {
                errorCode = ""
            }
            // A code without a message in the error mapping, such as the empty code used when
            // neither account nor payDistribution carries one, shows the partner error screen
            // with its generic connection error.
            val contentModel = appModel?.errors?.value?.get(errorCode) ?: run {
                fragment.accountModel.clearError()
                fragment.view?.findNavController()
                    ?.navigate(R.id.action_dataPartnerConnectingFragment_to_dataPartnerAlreadyErrorFragment)
                return
            }
            // Example: errorCode invalid_mfa with accountMfaType email_address sets the error and
            // opens the already-error screen; with any other MFA type, the mapping's screen value
            // decides the destination.
            if (errorCode == "invalid_mfa" && fragment.accountModel.accountMfaType == "email_address") {
                fragment.accountModel.setError(contentModel)
                fragment.view?.findNavController()
                    ?.navigate(R.id.action_dataPartnerConnectingFragment_to_dataPartnerAlreadyErrorFragment)
                return
            }

            // The screen value login goes back to the login form, mfa goes back to two-factor
            // entry, and every other value goes to the already-error screen.
            val action = when (contentModel.screen) {
                "login" -> R.id.action_dataPartnerConnectingFragment_to_dataPartnerLoginFragment
                "mfa" -> R.id.action_dataPartnerConnectingFragment_to_dataPartnerTwoFactorAuthFragmentBack
                else -> R.id.action_dataPartnerConnectingFragment_to_dataPartnerAlreadyErrorFragment
            }

            // The error is set before navigating so the destination screen can read it when it
            // opens.
            fragment.accountModel.setError(contentModel)
            fragment.view?.findNavController()?.navigate(action)
        }

    }
}

/*
 * BelsaroConfig carries the settings the SDK reads once Belsaro.init stores it. The nested Builder
 * collects them through chained setters and build() copies them into the constructor. Call
 * setCallbackListener before build(), because the listener field has no default. Every other field
 * has a default, so callers set only the values they need. After build(), only userToken and
 * companyName can still change, since they are the only var properties.
 */
package com.belsaro

import androidx.annotation.Keep
import com.belsaro.Belsaro.BelsaroResultListener

/**
 * Arrays and lambdas are held by reference, so an array passed to dataPartners stays shared
 * between the caller, the builder and every config built from it.
 */
@Keep
class BelsaroConfig(
    val pluginKey: String,
    val apiHost: String,
    var userToken: String?,
    val dataPartners: Array<String>?,
    val payDistributionConfig: String?,
    val payDistributionItemsOnly: Boolean?,
    val onBelsaroResultListener: BelsaroResultListener,
    var companyName: String,
    val addIncomeSourceLinkTitle: String?,
    val addIncomeSourceExitButtonTitle: String?,
    val addIncomeSourceLinkVisible: Boolean,
    val onAddIncomeSourceLinkClicked: ((String) -> Unit)?,
    val showUserConsentOptions: Boolean,
    val showPlatformsToggle: Boolean,
    val showIntroScreen: Boolean,
    val exitButtonTitle: String?,
    val introTitle: String?,
    val introSubtitle: String?
) {
    /**
     * Each setter stores its argument and returns this same builder through apply, so calls chain
     * in any order. A later call to the same setter overwrites the earlier value.
     */
    @Keep
    class Builder {
        /**
         * pluginKey and apiHost keep these defaults unless loginWith is called; build() does not
         * check them.
         */
        private var pluginKey: String = ""
        private var apiHost: String = ""
        private var userToken: String? = null
        /**
         * The default is an empty array rather than null, but dataPartners(null) replaces it with
         * null, so configs can carry either.
         */
        private var dataPartners: Array<String>? = arrayOf()
        private var payDistributionConfig: String? = null
        /**
         * Nullable, so a config can hold true, false or unset.
         */
        private var payDistributionItemsOnly: Boolean? = null
        /**
         * If setCallbackListener was never called, reading this in build() throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var onBelsaroResultListener: BelsaroResultListener
        private var companyName: String = ""
        private var exitButtonTitle: String? = null
        private var addIncomeSourceLinkTitle: String? = null
        private var addIncomeSourceExitButtonTitle: String? = null
        /**
         * Without setter calls, the link, consent options and platforms toggle are shown and the
         * intro screen is hidden.
         */
        private var addIncomeSourceLinkVisible: Boolean = true
        private var onAddIncomeSourceLinkClicked: ((String) -> Unit)? = null
        private var showUserConsentOptions: Boolean = true
        private var showPlatformsToggle: Boolean = true
        private var showIntroScreen: Boolean = false
        private var introTitle: String? = null
        private var introSubtitle: String? = null

        /**
         * Add a plugin key, your apiHost, and a user token.
         */
        fun loginWith(pluginKey: String, apiHost: String, userToken: String? = null) =
            apply {
                // All three are always overwritten, so calling loginWith again without a token
                // resets an earlier token to null.
                this.pluginKey = pluginKey
                this.apiHost = apiHost
                this.userToken = userToken
            }

        /**
         * Add data partners (integrations)
         */
        fun dataPartners(dataPartners: Array<String>?) =
            apply { this.dataPartners = dataPartners }

        /**
         * Add pay distribution config
         */
        fun payDistributionConfig(payDistributionConfig: String?) =
            apply { this.payDistributionConfig = payDistributionConfig }

        /**
         * Add pay distribution items only
         */
        fun payDistributionItemsOnly(payDistributionItemsOnly: Boolean?) =
            apply { this.payDistributionItemsOnly = payDistributionItemsOnly }

        /**
         * Add company name
         */
        fun companyName(companyName: String) =
            apply { this.companyName = companyName }

        /**
         * Add exit button title
         */
        fun exitButtonTitle(exitButtonTitle: String) =
            apply { this.exitButtonTitle = exitButtonTitle }

        /**
         * Add 'Add Income Source' link title
         */
        fun addIncomeSourceLinkTitle(value: String) =
            apply { this.addIncomeSourceLinkTitle = value }

        /**
         * Add 'Add Income Source' exit button title
         */
        fun addIncomeSourceExitButtonTitle(value: String) =
            apply { this.addIncomeSourceExitButtonTitle = value }

        /**
         * Show 'Add Income Source' link
         */
        fun addIncomeSourceLinkVisible(value: Boolean) =
            apply { this.addIncomeSourceLinkVisible = value }

        /**
         * Add 'Add Income Source' link click callback
         */
        fun onAddIncomeSourceLinkClicked(value: ((String) -> Unit)?) =
            apply { this.onAddIncomeSourceLinkClicked = value }

        /**
         * Choose to show or hide user consent options
         */
        fun showUserConsentOptions(value: Boolean) =
            apply { this.showUserConsentOptions = value }

        /**
         * Choose to show or hide 'Show Platforms' toggle
         */
        fun showPlatformsToggle(value: Boolean) =
            apply { this.showPlatformsToggle = value }

        /**
         * Choose to show or hide the intro screen.
         */
        fun showIntroScreen(value: Boolean) =
            apply { this.showIntroScreen = value }

        /**
         * Add intro screen title
         */
        fun introTitle(value: String) =
            apply { this.introTitle = value }

        /**
         * Add intro screen subtitle
         */
        fun introSubtitle(value: String) =
            apply { this.introSubtitle = value }

        /**
         * Sets the callback listener for the SDK
         */
        fun setCallbackListener(onBelsaroResultListener: BelsaroResultListener) =
            apply { this.onBelsaroResultListener = onBelsaroResultListener }

        /**
         * Arguments are passed by position in constructor order, which differs from the field
         * order above: exitButtonTitle comes after showIntroScreen. Several neighbouring
         * parameters are String? or Boolean, so a swapped pair would still compile and silently
         * misplace values. Each call creates a new config from the current field values.
         */
        fun build() =
            BelsaroConfig(
                pluginKey,
                apiHost,
                userToken,
                dataPartners,
                payDistributionConfig,
                payDistributionItemsOnly,
                onBelsaroResultListener,
                companyName,
                addIncomeSourceLinkTitle,
                addIncomeSourceExitButtonTitle,
                addIncomeSourceLinkVisible,
                onAddIncomeSourceLinkClicked,
                showUserConsentOptions,
                showPlatformsToggle,
                showIntroScreen,
                exitButtonTitle,
                introTitle,
                introSubtitle
            )
    }
}

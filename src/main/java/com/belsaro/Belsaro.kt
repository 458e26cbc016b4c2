package com.belsaro

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import com.mixpanel.android.mpmetrics.MixpanelAPI

@Keep
class Belsaro private constructor() {
    internal var mixpanel: MixpanelAPI? = null
    internal var introScreenShown: Boolean = false
    /**
     * Set only by init(). Reading it before init() has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var config: BelsaroConfig
    /**
     * Null until startSDK() runs, then holds the last context passed to it.
     */
    internal var context: Context? = null

    @Keep
    interface BelsaroResultListener {

        /**
         * Callback that returns when a user has successfully linked an account
         */
        fun onAccountCreated(accountId: String, userId: String, dataPartner: String)

        /**
         * Callback that returns when a user has successfully linked an account where the account either already existed
         * or was just updated.
         */
        fun onAccountConnected(accountId: String, userId: String, dataPartner: String)

        /**
         * Callback that returns when a user has successfully updated an account
         */
        fun onAccountUpdated(accountId: String, userId: String, dataPartner: String)

        /**
         * Callback that returns when a user has successfully removed an account
         */
        fun onAccountRemoved(accountId: String, userId: String, dataPartner: String)

        /**
         * Callback that returns when a user has been created
         */
        fun onUserCreated(userToken: String, userId: String)

        /**
         * Callback that returns when a user experienced an issue linking their account
         */
        fun onAccountError(accountId: String, userId: String, dataPartner: String)

        /**
         * Callback that returns any errors related to the token passed in or general SDK errors. Also returns errors related to our server, such as a connection issue.
         */
        fun onError(error: BelsaroErrorType)

        /**
         * Callback that returns when the user token is expired. Return a new user token to the SDK via `handler`.
         */
        fun onTokenExpired(handler: (userToken: String) -> Unit): Unit

        /**
         * Callback that returns to the host app when user clicks the close icon (x) and exits the SDK
         */
        fun onClose()
    }

    @Keep
    companion object {
        /**
         * The current SDK version.
         */
        internal val version = "1.5.12"

        /**
         * The static Belsaro instance.
         */
        private var belsaro: Belsaro? = null

        /**
         * Returns the singleton instance of Belsaro
         */
        fun getInstance(): Belsaro {
            // The instance is created on the first call, and every later call returns that same
            // one.
            return belsaro ?: Belsaro().also { belsaro = it }
        }
    }

    /**
     * Init's the Belsaro SDK.
     *
     * @param config Belsaro SDK configuration
     * @see BelsaroConfig
     */
    fun init(config: BelsaroConfig) {
        // Each call replaces the previous config entirely. Nothing is merged.
        this.config = config
    }

    /**
     * Starts the Belsaro SDK.
     *
     * @param context Android Context
     */
    fun startSDK(context: Context) {
        context.startActivity(Intent(context, BelsaroMainActivity::class.java))
        // Assigned only after startActivity returns, so if the launch throws, the previous context
        // is kept.
        this.context = context
    }
}

/*
 * Starts the Link flow on creation by either applying a stored user token or firing the
 * registration event, then requests the plugin and app config and wires LinkViewModel observers.
 * Handlers passed to the Api calls write results back into the shared view model, and its
 * observers chain a second plugin lookup, client-id registration and Mixpanel setup. The Mixpanel
 * instance is kept on the Belsaro singleton so that finish can track closing and onDestroy can
 * flush.
 */
package com.belsaro

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import com.belsaro.api.Api
import com.belsaro.api.FirebaseLinkApi
import com.belsaro.api.request.ActionRequest
import com.belsaro.helpers.Event
import com.belsaro.viewmodel.LinkViewModel
import com.belsaro.viewmodel.LinkViewModel.CompanyInfoHandler
import com.belsaro.viewmodel.LinkViewModel.ClientIdHandler
import com.belsaro.viewmodel.LinkViewModel.ResetErrorHandler
import com.belsaro.viewmodel.LinkViewModel.ResponseHandler
import com.belsaro.viewmodel.LinkViewModel.SuccessFlagHandler
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject

/**
 * Hosts the Link flow in a navigation host fragment.
 */
class BelsaroMainActivity : AppCompatActivity() {
    /**
     * Assigned at the start of onCreate; any read before that throws.
     */
    lateinit var viewModel: LinkViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.belsaro_main_activity)
        viewModel = ViewModelProviders.of(this).get(LinkViewModel::class.java)
        with(viewModel) {
            // Without a user token, the registrationNeeded event starts the plugin-name lookup. With
            // one, the token is applied and the flow is marked completed.
            if (Belsaro.getInstance().config.userToken == null)
                registrationNeeded.value = Event(true)
            else {
                Belsaro.getInstance().config.userToken?.let {
                    try {
                        Api.instance.updateTokenWithUserToken(it)
                        // Set only after updateTokenWithUserToken returns without throwing, so a
                        // failed token never marks the flow completed.
                        completed.value = true
                    } catch (e: Exception) {
                        // If applying it throws, the expired-token error is shown and reported to
                        // the result listener instead of completing.
                        Api.instance.showTokenExpireError.value = Event(true)
                        Belsaro.getInstance().config.onBelsaroResultListener.onError(BelsaroErrorType.EXPIRED_TOKEN)
                    }
                }
            }
            // Runs on every creation, whether or not registration is needed; the registration path
            // issues its own second getPlugin call with a different handler.
            Api.instance.getPlugin(Belsaro.getInstance().config.pluginKey, CompanyInfoHandler(this), ResetErrorHandler(this))

            mixpanelSetup.observe(this@BelsaroMainActivity, Observer {
                with(Belsaro.getInstance()) {
                    // The Mixpanel token depends only on whether apiHost contains "develop".
                    val token =
                        if (config.apiHost.contains("develop")) "YOUR_DEVELOP_MIXPANEL_TOKEN" else "YOUR_RELEASE_MIXPANEL_TOKEN" //develop vs release

                    val superProps = JSONObject()
                    superProps.apply {
                        put("LinkSDK", "Android")
                        put("SDKVersion", Belsaro.version)
                        put("Client", config.companyName)
                    }

                    // In sandbox, tracking is opted in and then opted out before "LinkOpened" is
                    // tracked.
                    val isSandbox = config.apiHost.contains("sandbox")

                    val mixpanel = MixpanelAPI.getInstance(this@BelsaroMainActivity, if (isSandbox) "" else token, superProps)
                    mixpanel.run {
                        val distinctId = this.distinctId
                        identify(distinctId)
                        optInTracking()
                        if (isSandbox)
                            optOutTracking()
                        track("LinkOpened")
                    }
                    // Stored on the singleton so finish and onDestroy, which do not hold this
                    // local, can reach it.
                    this.mixpanel = mixpanel
                }
            })

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            loading.observe(this@BelsaroMainActivity, Observer { loading ->
                loading.consume()?.let { show ->
                }
            })

            // The lookup runs only when consume() returns a value, so each Event starts the plugin
            // lookup at most once.
            registrationNeeded.observe(this@BelsaroMainActivity, Observer { registrationNeeded ->
                registrationNeeded.consume()?.let { show ->
                    Api.instance.getPlugin(Belsaro.getInstance().config.pluginKey, ClientIdHandler(viewModel), ResetErrorHandler(viewModel))
                }
            })

            // Register the client id and request a token
            clientId.observe(this@BelsaroMainActivity, Observer { clientId ->
                Api.instance.getToken(
                    ActionRequest("register", ActionRequest.ClientPayload(clientId)), SuccessFlagHandler(viewModel), ResetErrorHandler(
                        viewModel
                    )
                )
            })

            // The app config result goes to the view model through ResponseHandler.
            FirebaseLinkApi.instance.getAppConfig(ResponseHandler(this))
        }
    }

    /**
     * Back returns to listFragment instead of leaving. Default back handling runs only through
     * handleBackPressedFallback.
     */
    override fun onBackPressed() {
        val fragment =
            this.supportFragmentManager.findFragmentById(R.id.myNavHostFragment)
        // Throws if no fragment with myNavHostFragment is found.
        val controller = findNavController(fragment!!.id)
        // Pops down to listFragment and keeps it; if listFragment is not on the back stack,
        // NavController leaves the stack unchanged.
        controller.popBackStack(R.id.listFragment, false)
    }


    override fun finish() {
        // Runs before super.finish so the close event and the onClose callback fire while the
        // activity is still alive.
        Belsaro.getInstance().mixpanel?.track("LinkClosed")
        Belsaro.getInstance().config.onBelsaroResultListener.onClose()
        super.finish()
    }

    fun handleBackPressedFallback() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        Belsaro.getInstance().mixpanel?.flush()
        super.onDestroy()
    }
}

/*
 * Holds the LiveData state of a link flow and provides callback classes that take an untyped
 * result or error, cast or convert it to an API model, and publish fields into a given
 * LinkViewModel. Each callback writes through LiveData.value, so it must run on the main thread,
 * and active observers get the new values at once.
 */
package com.belsaro.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.Belsaro
import com.belsaro.api.model.Account
import com.belsaro.api.model.ErrorsAndPermissions
import com.belsaro.api.model.Permission
import com.belsaro.api.model.ScreenMessage
import com.belsaro.helpers.Event
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LinkViewModel : ViewModel() {

    val account = MutableLiveData<Account>()

    val accountId: MutableLiveData<String> =
        MutableLiveData<String>()

    val companyName: MutableLiveData<String> = MutableLiveData<String>()

    val clientPermissions: MutableLiveData<Array<String>> =
        MutableLiveData<Array<String>>()
    val partnerData: MutableLiveData<PartnerInfo> = MutableLiveData<PartnerInfo>()
    val completed: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val clientId: MutableLiveData<String> = MutableLiveData<String>()
    val metadata =
        MutableLiveData<Map<String, String>>()
    val permissions = MutableLiveData<Map<String?, Permission>>()
    val loading: MutableLiveData<Event<Boolean>> =
        MutableLiveData<Event<Boolean>>()
    val errors = MutableLiveData<Map<String?, ScreenMessage>>()
    val registrationNeeded: MutableLiveData<Event<Boolean>> =
        MutableLiveData<Event<Boolean>>()
    /** Set once the plugin's company name is known, which Mixpanel's set-up reads. */
    val mixpanelSetup: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    var query = ""

    companion object {
        /**
         * Private to the companion, yet reachable from the nested handler classes; this is how
         * ResetErrorHandler ends the loading state.
         */
        private fun hideLoading(viewModel: LinkViewModel) {
            viewModel.loading.value = Event(false);
        }
    }

    /**
     * Accepts any result and discards it, for callers that need a callback but no effect.
     */
    class NoOpHandler() : ((Any) -> Unit) {
        override fun invoke(result: Any) {
            // result is ignored
        }
    }

    class NoOpErrorHandler() : ((Any) -> Unit) {
        /**
         * Unlike NoOpHandler, the cast makes a non-Throwable error throw ClassCastException;
         * nothing else happens.
         */
        override fun invoke(error: Any) {
            // error is ignored
            error as Throwable
        }
    }

    class CompanyInfoHandler(
        private val viewModel: LinkViewModel
    ) : ((Any) -> Unit) {
        override fun invoke(result: Any) {
            val clientInfo = result as com.belsaro.api.model.ClientInfo
            // A company name already in the config wins; companyName is published only when the
            // config was blank, while clientPermissions is updated every time.
            if (Belsaro.getInstance().config.companyName.isBlank()) {
                Belsaro.getInstance().config.companyName = clientInfo.companyName
                viewModel.companyName.value = clientInfo.companyName
            }
            viewModel.clientPermissions.value = clientInfo.permissions
            viewModel.mixpanelSetup.value = true
        }
    }

    class SuccessFlagHandler(private val viewModel: LinkViewModel) :
        Function1<Any, Unit> {
        /**
         * Only the type is checked; the token itself is not stored, and completed becomes true.
         */
        override fun invoke(result: Any) {
            result as com.belsaro.api.model.TokenWrapper
            viewModel.completed.value = true
        }
    }

    class ResetErrorHandler(private val viewModel: LinkViewModel) : ((Any) -> Unit) {
        override fun invoke(error: Any) {
            // The cast runs first, so a non-Throwable input throws and loading is never reset.
            error as Throwable
            hideLoading(viewModel)
        }
    }

    class ResponseHandler(private val viewModel: LinkViewModel) :
        Function1<Any, Unit> {
        override fun invoke(input: Any) {
            // Serializes the untyped input to a JSON tree and reads it back as
            // ErrorsAndPermissions, so any object with matching field names works; asJsonObject
            // throws if the input does not serialize to a JSON object.
            val gson = Gson()
            val typeToken = object : TypeToken<ErrorsAndPermissions>() {}
            val type = typeToken.type
            val tree = gson.toJsonTree(input)
            val result = gson.fromJson<ErrorsAndPermissions>(tree.asJsonObject, type)
            // Permissions are published before errors, so an observer of errors can already read
            // the new permissions.
            viewModel.permissions.value = result.permissions
            viewModel.errors.value = result.errors
        }
    }

    class ClientIdHandler(private val viewModel: LinkViewModel) : ((Any) -> Unit) {
        override fun invoke(result: Any) {
            // Reads only the client field; unlike CompanyInfoHandler, it leaves the config and
            // other fields untouched.
            val clientInfo = result as com.belsaro.api.model.ClientInfo
            viewModel.clientId.value = clientInfo.client
        }
    }

}

/*
 * Wraps the SDK's HTTP calls: one Retrofit instance over one OkHttpClient with 120-second timeouts
 * serves both the app and the link service interfaces. The single instance holds the user token
 * and user id, which updateTokenWithUserToken or a successful getToken sets; account calls send
 * the token as a Bearer header that is read as each call is made. Every call completes through
 * callback(), which validates the response and, on failure, goes through fail() to the result
 * listener and then to the caller's onError. The overloads that take older request and response
 * types convert them and delegate to the current ones.
 */
package com.belsaro.api

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import com.belsaro.Belsaro
import com.belsaro.BelsaroErrorType
import com.belsaro.api.model.Account
import com.belsaro.api.model.AccountList
import com.belsaro.api.model.ClientInfo
import com.belsaro.api.model.InstitutionList
import com.belsaro.api.model.TokenWrapper
import com.belsaro.api.request.ActionRequest
import com.belsaro.api.request.AllocationsRequest
import com.belsaro.api.request.LoginRequest
import com.belsaro.api.request.MfaRequest
import com.belsaro.api.request.PayDistributionConfigRequest
import com.belsaro.api.requests.AccountRequest
import com.belsaro.api.requests.TokenRequest
import com.belsaro.api.responses.AccountResponse
import com.belsaro.api.responses.PluginResponse
import com.belsaro.api.responses.TokenResponse
import com.belsaro.api.services.AppService
import com.belsaro.api.services.LinkService
import com.belsaro.errors.ResponseValidator
import com.belsaro.errors.TokenInvalidException
import com.belsaro.helpers.Event
import com.belsaro.helpers.JwtDecoder
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The SDK's client of the link API at config.apiHost. It keeps the user token and user id that
 * the link calls send, and is built on first use, after Belsaro.init().
 */
@Keep
class Api private constructor(apiHost: String) {
    private val appService: AppService
    private val linkService: LinkService
    /**
     * Used only to turn an account's status into a JSON tree in toAccountResponse.
     */
    private val gson = Gson()

    /** An Event(true) asks the screens to show the token expiry screen. */
    val showTokenExpireError = MutableLiveData<Event<Boolean>>()

    /**
     * Null until a token is applied; each callback captures the value that is current when its
     * call is enqueued.
     */
    var token: String? = null
    /**
     * Sent by getAccounts as the user filter, or as an empty string while null.
     */
    var userId: String? = null

    init {
        val okHttpClient = OkHttpClient.Builder()
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .connectTimeout(120, TimeUnit.SECONDS)
            .build()
        // Retrofit rejects a base URL whose path does not end in '/', so apiHost must end in one
        // or construction throws.
        val retrofit = Retrofit.Builder()
            .baseUrl(apiHost)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
        appService = retrofit.create(AppService::class.java)
        linkService = retrofit.create(LinkService::class.java)
    }

    /**
     * Read on each request, so calls built after a token change send the new token.
     */
    private val authorization: String
        get() = "Bearer $token"

    /**
     * Applies a user token: the user is read from the token's JWT payload. A token whose payload
     * can't be read, or names no user, throws and changes nothing.
     */
    fun updateTokenWithUserToken(userToken: String) {
        // A payload that is not valid JSON, or is JSON but not an object, throws here from Gson.
        val payload = JsonParser.parseString(JwtDecoder.decodeJwtPayload(userToken)).asJsonObject
        // A missing claim gives null and the exception below; a claim set to JSON null instead
        // throws from asString.
        val user = payload.get(USER_CLAIM)?.asString ?: throw IllegalArgumentException("no user in token")
        token = userToken
        userId = user
        // An expiry raised for the earlier token that no screen took is no longer news.
        showTokenExpireError.value?.consume()
    }

    fun updateToken(userToken: String) = updateTokenWithUserToken(userToken)

    fun getPlugin(pluginKey: String, onSuccess: (ClientInfo) -> Unit, onError: (Throwable) -> Unit) {
        appService.getClient(pluginKey).enqueue(callback(onSuccess, onError))
    }

    /** Legacy form: only the client id of the plugin. */
    fun getClientId(pluginKey: String, onResult: (PluginResponse) -> Unit, onError: (Throwable) -> Unit) {
        getPlugin(pluginKey, { onResult(PluginResponse(it.client)) }, onError)
    }

    /** Registers the client's user and keeps the token it is given. */
    fun getToken(request: ActionRequest, onSuccess: (TokenWrapper) -> Unit, onError: (Throwable) -> Unit) {
        // Stores the new token and user before telling the listener and then the caller, so both
        // already see them; a null token or user reaches onUserCreated as an empty string.
        appService.getToken(request).enqueue(callback({ wrapper ->
            token = wrapper.result.token
            userId = wrapper.result.user
            Belsaro.getInstance().config.onBelsaroResultListener.onUserCreated(token ?: "", userId ?: "")
            onSuccess(wrapper)
        }, onError))
    }

    /** Legacy form of the registration. */
    fun getToken(request: TokenRequest, onResult: (TokenResponse) -> Unit, onError: (Throwable) -> Unit) {
        // Only the action and the client carry over into the ActionRequest.
        getToken(ActionRequest(request.action, ActionRequest.ClientPayload(request.payload.client)), {
            onResult(TokenResponse(TokenResponse.TokenResult(it.result.token, it.result.user)))
        }, onError)
    }

    fun getDataPartnersList(
        dataPartners: Array<String>?,
        limit: Int?,
        category: String?,
        integration: String?,
        search: String?,
        onSuccess: (InstitutionList) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // A null or empty array both become null; ["a", "b"] becomes "a,b".
        val ids = dataPartners?.takeIf { it.isNotEmpty() }?.joinToString(",")
        linkService.getDataPartnersList(ids, limit, category, integration, search, pdSupport())
            .enqueue(callback(onSuccess, onError))
    }

    fun getDataPartnersFromAccountList(
        accountsList: List<String>,
        onAccountPartnersFetched: (InstitutionList) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // An empty list is sent as an empty string.
        linkService.getDataPartnersFromAccountsList(accountsList.joinToString(","), pdSupport())
            .enqueue(callback(onAccountPartnersFetched, onError))
    }

    fun getAccounts(onResult: (AccountList) -> Unit, onError: (Throwable) -> Unit) {
        // Asks for at most 100 accounts.
        linkService.getAccounts(authorization, ACCOUNTS_LIMIT, userId ?: "").enqueue(callback(onResult, onError))
    }

    fun getAccount(id: String, onSuccess: (Account) -> Unit, onError: (Throwable) -> Unit) {
        linkService.getAccount(authorization, id).enqueue(callback(onSuccess, onError))
    }

    /** Legacy form: the account read as an AccountResponse. */
    @JvmName("getAccountResponse")
    fun getAccount(id: String, onSuccess: (AccountResponse) -> Unit, onError: (Throwable) -> Unit) {
        // Both getAccount overloads take the same JVM parameter types, because function types
        // erase to the same interface, so this one needs its own JVM name; Kotlin callers pick an
        // overload by the lambda's parameter type.
        getAccount(id, { account: Account -> onSuccess(toAccountResponse(account)) }, onError)
    }

    fun postAccount(request: LoginRequest, onSuccess: (Account) -> Unit, onError: (Throwable) -> Unit) {
        linkService.postAccount(authorization, request).enqueue(callback(onSuccess, onError))
    }

    /** Legacy form: a username and password for a data partner. */
    fun postAccount(request: AccountRequest, onSuccess: (AccountResponse) -> Unit, onError: (Throwable) -> Unit) {
        // Turns the username and password into a LoginRequest, and turns the Account result back
        // into an AccountResponse.
        postAccount(toLoginRequest(request), { account: Account -> onSuccess(toAccountResponse(account)) }, onError)
    }

    fun putAccount(accountId: String, request: LoginRequest, onSuccess: (Account) -> Unit, onError: (Throwable) -> Unit) {
        linkService.putAccount(accountId, authorization, request).enqueue(callback(onSuccess, onError))
    }

    /** Legacy form of the update. */
    fun putAccount(accountId: String, request: AccountRequest, onSuccess: (AccountResponse) -> Unit, onError: (Throwable) -> Unit) {
        putAccount(accountId, toLoginRequest(request), { account: Account -> onSuccess(toAccountResponse(account)) }, onError)
    }

    fun deleteAccount(id: String, onSuccess: (ResponseBody?) -> Unit, onError: (Throwable) -> Unit) {
        // emptyBody lets a delete that returns no body succeed with null instead of failing.
        linkService.deleteAccount(authorization, id).enqueue(callback(onSuccess, onError, emptyBody = true))
    }

    fun postMfa(accountId: String, request: MfaRequest, onSuccess: (Account) -> Unit, onError: (Throwable) -> Unit) {
        linkService.postMfa(authorization, accountId, request).enqueue(callback(onSuccess, onError))
    }

    fun postPd(accountId: String, request: AllocationsRequest, onSuccess: (Account) -> Unit, onError: (Throwable) -> Unit) {
        linkService.postPd(authorization, accountId, request).enqueue(callback(onSuccess, onError))
    }

    fun postUpdatePd(
        accountId: String,
        request: PayDistributionConfigRequest,
        onSuccess: (Account) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        linkService.postUpdatePd(authorization, accountId, request).enqueue(callback(onSuccess, onError))
    }

    /**
     * Passes true only when the config flag is true; false and null both give null, so false is
     * never sent.
     */
    private fun pdSupport(): Boolean? =
        if (Belsaro.getInstance().config.payDistributionItemsOnly == true) true else null

    /**
     * The credentials become a map with the keys username and password; the fourth argument is
     * always an empty array and the fifth is always null.
     */
    private fun toLoginRequest(request: AccountRequest) = LoginRequest(
        request.worker,
        mapOf("username" to request.credentials.username, "password" to request.credentials.password),
        request.data_partner,
        arrayOf(),
        null
    )

    /**
     * The status is kept only if Gson serializes it to a primitive, which is then taken as text; a
     * null status becomes JsonNull and an object status also gives null. The other unset fields
     * are null.
     */
    private fun toAccountResponse(account: Account) = AccountResponse(
        account.id, null, null, account.user, null, null, null, null, null,
        gson.toJsonTree(account.status)?.takeIf { it.isJsonPrimitive }?.asString, account.errorCode, account.dataPartner
    )

    /**
     * Every response goes through ResponseValidator. An invalid token reports EXPIRED_TOKEN and,
     * while the call's token is still the one in use, raises showTokenExpireError; a failed
     * connection reports NO_CONNECTION and any other failure SERVER_ERROR. The call's own onError
     * gets the exception in each case.
     */
    private fun <T> callback(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit, emptyBody: Boolean = false) =
        object : Callback<T> {
            // Captured when callback() runs, just before enqueue, so fail() can tell whether the
            // token changed while the call was in flight. A call sent with token A and answered
            // after a switch to B still reports EXPIRED_TOKEN but raises no expiry screen.
            private val sentToken = token

            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Both the validation and the body read sit inside the try, so if either throws,
                // the call ends in fail() and onSuccess never runs.
                val body = try {
                    ResponseValidator.checkResponse(response)
                    response.body()
                } catch (e: Exception) {
                    fail(e, onError, sentToken)
                    return
                }
                // A null body without emptyBody fails as an IOException, so the listener hears
                // NO_CONNECTION for an empty successful answer.
                if (body != null || emptyBody) {
                    // The cast is unchecked because T may be nullable, as it is for deleteAccount,
                    // whose body can be null here.
                    @Suppress("UNCHECKED_CAST")
                    onSuccess(body as T)
                } else {
                    fail(IOException("empty response"), onError, sentToken)
                }
            }

            // Transport failures arrive here, so an IOException from the connection is reported as
            // NO_CONNECTION.
            override fun onFailure(call: Call<T>, t: Throwable) = fail(t, onError, sentToken)
        }

    /**
     * Tells the SDK listener first and the caller second, so for every failure the caller's
     * onError runs after the listener's onError.
     */
    private fun fail(t: Throwable, onError: (Throwable) -> Unit, sentToken: String?) {
        val listener = Belsaro.getInstance().config.onBelsaroResultListener
        when (t) {
            is TokenInvalidException -> {
                // MutableLiveData.value may only be set on the main thread, which holds when
                // Retrofit delivers its callbacks there.
                if (sentToken == token) showTokenExpireError.value = Event(true)
                listener.onError(BelsaroErrorType.EXPIRED_TOKEN)
            }
            is IOException -> listener.onError(BelsaroErrorType.NO_CONNECTION)
            else -> listener.onError(BelsaroErrorType.SERVER_ERROR)
        }
        onError(t)
    }

    @Keep
    companion object {
        /** The claim of the token's payload that names the user. */
        private const val USER_CLAIM = "user"
        private const val ACCOUNTS_LIMIT = 100

        /**
         * Built once, on first access, with the apiHost that the config holds at that moment;
         * Kotlin's default lazy is synchronized, so concurrent first calls still build only one
         * instance.
         */
        val instance: Api by lazy { Api(Belsaro.getInstance().config.apiHost) }

        /**
         * The property instance already has the JVM getter getInstance, so this function is named
         * api on the JVM to avoid the clash.
         */
        @JvmName("api")
        fun getInstance(): Api = instance
    }
}

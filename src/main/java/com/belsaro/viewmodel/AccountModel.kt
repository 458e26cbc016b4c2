/*
 * Holds the account screen's state as LiveData and drives it through Api.instance calls that take
 * success and failure lambdas or the nested callback classes. Successes write account, accounts or
 * removed. Every failure path emits requestFailed through the companion's postRequestFailed. The
 * post and put account callbacks also set accountState, set or clear accountError and notify
 * Belsaro's result listener. The MFA and pay-distribution callbacks ignore the returned account
 * and reload it by id with loadAccount.
 */
package com.belsaro.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.belsaro.Belsaro
import com.belsaro.api.Api
import com.belsaro.api.model.Account
import com.belsaro.api.model.AccountList
import com.belsaro.api.model.AccountStatus
import com.belsaro.api.model.BankAccount
import com.belsaro.api.model.ResponseError
import com.belsaro.api.model.ScreenMessage
import com.belsaro.api.request.AllocationsRequest
import com.belsaro.api.request.MfaRequest
import com.belsaro.helpers.Event

class AccountModel : ViewModel() {
    /**
     * The account currently shown. accountId and accountStatus are derived from it, and
     * loadAccount hands its previous value to the tracker.
     */
    val account = MutableLiveData<Account>()
    val removed = MutableLiveData<Event<Boolean>>()
    val requestFailed = MutableLiveData<Event<Boolean>>()
    val error = MutableLiveData<ScreenMessage>()
    val accounts = MutableLiveData<AccountList>()
    val submitResult = MutableLiveData<BankAccount>()
    val updateResult = MutableLiveData<BankAccount>()
    /** What the last login request did, set by the post and put callbacks. */
    val accountState = MutableLiveData<AccountState>()
    val accountError = MutableLiveData<ResponseError>()

    enum class AccountState { CREATED, PROCESSING }

    /** The id and status of the account held in account, following it. */
    val accountId: LiveData<String?> = Transformations.map(account) { it?.id }
    val accountStatus: LiveData<AccountStatus?> = Transformations.map(account) { it?.status }

    var accountMfaType: String? = null
    /** The MFA type that the last code was sent under. */
    var mfaType: String? = null

    fun clearError() {
        // The null check avoids a redundant set, because LiveData notifies observers on every
        // setValue even when the value is unchanged.
        if (error.value != null) {
            error.value = null
        }
    }

    fun setError(error: ScreenMessage) {
        this.error.value = error
    }

    fun setSubmitResult(bankAccount: BankAccount?) {
        submitResult.value = bankAccount
    }

    fun setUpdateResult(bankAccount: BankAccount?) {
        updateResult.value = bankAccount
    }

    fun loadAccount(accountId: String) {
        // The tracker is called before the assignment so it receives the new account alongside the
        // one previously held. Swapping these lines would pass the same account twice.
        Api.instance.getAccount(accountId, { it: Account ->
            AccountStatusTracker.onAccountUpdated(it, account.value)
            account.value = it
        }, {
            // Failures only emit a requestFailed Event. The error LiveData is left unchanged.
            postRequestFailed(this)
        })
    }

    /** Fetches the user's accounts into accounts; before a user is known there is none to fetch. */
    fun loadAccounts() {
        if (Api.instance.userId == null) return
        Api.instance.getAccounts({ accounts.value = it }, { postRequestFailed(this) })
    }

    fun deleteAccount(accountId: String) {
        Api.instance.deleteAccount(accountId, {
            // The listener gets empty strings when no user id is known or no account is held.
            // dataPartner is read from the held account, not looked up by accountId.
            val onBelsaroResultListener = Belsaro.getInstance().config.onBelsaroResultListener
            val userId = Api.instance.userId ?: ""
            val dataPartner = account.value?.dataPartner ?: ""
            onBelsaroResultListener.onAccountRemoved(accountId, userId, dataPartner)
            removed.value = Event(true)
        }, {
            postRequestFailed(this)
        })
    }

    fun postMfa(accountId: String, request: MfaRequest) {
        // The callbacks are named classes rather than lambdas, and each keeps a reference to this
        // model to write results back into.
        Api.instance.postMfa(accountId, request, MfaSuccessCallback(this, accountId), MfaErrorCallback(this))
    }

    fun submitPd(accountId: String, request: AllocationsRequest) {
        // A successful post triggers a fresh loadAccount, so account and its status change only
        // after that second request completes.
        Api.instance.postPd(accountId, request, { loadAccount(accountId) }, {
            postRequestFailed(this)
        })
    }

    companion object {
        /**
         * Kept in the companion so the nested callback classes, which hold only a model reference,
         * share it with the model's own lambdas.
         */
        fun postRequestFailed(accountModel: AccountModel) {
            accountModel.requestFailed.value = Event(true)
        }
    }

    /**
     * Marks the account as just created and reports it to the result listener. The !! assertions
     * throw NullPointerException if the response lacks id, user or dataPartner, and by then
     * account, accountError and accountState are already set.
     */
    class PostAccountSuccessCallback(private val accountModel: AccountModel) : (Account) -> Unit {
        override fun invoke(account: Account) {
            accountModel.account.value = account
            accountModel.accountError.value = null
            accountModel.accountState.value = AccountState.CREATED
            Belsaro.getInstance().config.onBelsaroResultListener.onAccountCreated(
                account.id!!,
                account.user!!,
                account.dataPartner!!
            )
        }
    }

    /**
     * Keeps the throwable's message in accountError for the screen and also emits the generic
     * requestFailed event.
     */
    class PostAccountErrorCallback(private val accountModel: AccountModel) : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            accountModel.accountError.value = ResponseError(throwable.message)
            postRequestFailed(accountModel)
        }
    }

    /**
     * Mirrors PostAccountSuccessCallback, but sets the state to PROCESSING and reports
     * onAccountUpdated instead of onAccountCreated.
     */
    class PutAccountSuccessCallback(private val accountModel: AccountModel) : (Account) -> Unit {
        override fun invoke(account: Account) {
            accountModel.account.value = account
            accountModel.accountError.value = null
            accountModel.accountState.value = AccountState.PROCESSING
            val onBelsaroResultListener = Belsaro.getInstance().config.onBelsaroResultListener
            val id = account.id!!
            val user = account.user!!
            val dataPartner = account.dataPartner!!
            onBelsaroResultListener.onAccountUpdated(id, user, dataPartner)
        }
    }

    class PutAccountErrorCallback(private val accountModel: AccountModel) : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            accountModel.accountError.value = ResponseError(throwable.message)
            postRequestFailed(accountModel)
        }
    }

    /**
     * Reloads using the id it was constructed with, not the id inside the returned account.
     */
    class MfaSuccessCallback(private val accountModel: AccountModel, private val accountId: String) : (Account) -> Unit {
        override fun invoke(account: Account) {
            accountModel.loadAccount(accountId)
        }
    }

    /**
     * Unlike the account error callbacks, it leaves accountError untouched, so only requestFailed
     * signals the failure.
     */
    class MfaErrorCallback(private val accountModel: AccountModel) : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            postRequestFailed(accountModel)
        }
    }

    /**
     * Like MfaSuccessCallback, it drops the returned account and reloads by accountId.
     */
    class UpdatePdSuccessCallback(private val accountModel: AccountModel, private val accountId: String) : (Account) -> Unit {
        override fun invoke(account: Account) {
            accountModel.loadAccount(accountId)
        }
    }

    /**
     * Also leaves accountError unchanged and only emits requestFailed.
     */
    class UpdatePdErrorCallback(private val accountModel: AccountModel) : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            postRequestFailed(accountModel)
        }
    }
}

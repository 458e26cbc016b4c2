/*
 * Loads the data partner list and the user's accounts with two independent asynchronous calls.
 * Each result is stored in a field and then passed to checkIfDataGathered, which waits until both
 * are present. It then copies account state onto the matching partners and posts the resulting
 * items to showItems. While any account is unfinished, accounts are fetched again every 3000 ms
 * and the merge repeats. Any failed call raises showErrorFragment.
 */
package com.belsaro.models

import android.os.Handler
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.Belsaro
import com.belsaro.adapters.ListAdapter
import com.belsaro.api.Api
import com.belsaro.api.responses.AccountsResponse
import com.belsaro.api.responses.ListResponse
import com.belsaro.helpers.Event
import com.belsaro.helpers.ListPagingController
import java.util.Arrays

private const val TAG = "ListViewModel"

internal class ListViewModel : ViewModel() {
    val errorMessage = MutableLiveData<String>()
    val showItems = MutableLiveData<List<ListAdapter.Item>>()
    val showErrorFragment = MutableLiveData<Event<Boolean>>()

    /**
     * Stays null until the partner list arrives. filterItems mutates these DataProvider objects in
     * place, so a status copied by an earlier fetch remains when a later fetch has no matching
     * account.
     */
    private var dataPartners:List<ListResponse.DataProvider>? = null
    private var accounts:AccountsResponse? = null
    /**
     * A Handler built without a looper uses the creating thread's looper. It only runs the delayed
     * account refetches, and onCleared drops them.
     */
    private val handler = Handler()

    /**
     * A null result list becomes an empty list, so checkIfDataGathered can still proceed with no
     * partners.
     */
    fun setDataPartners() {
        Api.instance.getDataPartnersList(onResult = {
            Log.d(TAG, "setDataPartners dataPartners before filter= ${it.results}" )
            Log.d(TAG, "setDataPartners global dataPartners= ${Arrays.toString(Belsaro.getInstance().config.dataPartners)}" )
            // No configured partners means every partner is shown
            dataPartners = it.results?.filter { partner ->  Belsaro.getInstance().config.dataPartners.let { partners ->
                partners.isNullOrEmpty() || partner.id in partners }
            } ?: emptyList()
            Log.d(TAG, "setDataPartners dataPartners = $dataPartners" )
            checkIfDataGathered()
        }, onError = {
            handleError(it)
        })
    }

    /**
     * Each response replaces the previous accounts completely. updateIfNeeded calls this again
     * while accounts are pending.
     */
    fun getAccounts() {
        Api.instance.getAccounts(onResult = {
            accounts = it
            checkIfDataGathered()
        }, onError = {
            handleError(it)
        })
    }

    /**
     * Runs after either response and does nothing until both fields are non-null, so the order in
     * which the two calls finish does not matter.
     */
    private fun checkIfDataGathered() {
        dataPartners?.let { dataPartners ->
            accounts?.let {
                val needToFilter = filterItems()
                Log.d(TAG, "checkIfDataGathered needToFilter: $needToFilter" )
                // With at least one account, partners are sorted by their copied status in
                // descending order. Without accounts they keep the server order.
                prepareItemsToShow(if (needToFilter) dataPartners.sortedByDescending { it.status } else dataPartners)
                updateIfNeeded()
            }
        }
    }

    /**
     * Only "done" and "error" count as final. The first account in any other status schedules one
     * refetch after 3000 ms, which merges and posts the list again.
     */
    private fun updateIfNeeded() {
        accounts?.results?.forEach {
            when (it.status) {
                "done" -> {}
                "error" -> {}
                else -> {
                    Log.d(TAG, "results else")
                    handler.postDelayed({
                        getAccounts()
                    }, 3000L)
                    // Returning here stops the loop, so each merge schedules at most one refetch
                    // however many accounts are pending. Null or empty results schedule none.
                    return
                }
            }
        }
    }

    /**
     * Copies status, error code and account id onto each partner from the first account whose
     * data_partner matches. Each matched account is removed, so it serves only one partner. For
     * example, with accounts A and B both for partner 1 and partners 1 and 2, partner 1 gets A,
     * partner 2 is unchanged and B is never used. Returns whether any accounts existed before
     * matching.
     */
    private fun filterItems():Boolean {
        val accountsList = ArrayList<AccountsResponse.Accounts>()

        accounts?.results?.let { accountsList.addAll(it) }
        val needToFilter = accountsList.isNotEmpty()

        dataPartners?.forEach { dataProvider ->
            if(accountsList.isEmpty()) return@forEach
            val acc = accountsList.firstOrNull { it.data_partner == dataProvider.id }
            acc?.let {
                dataProvider.status = acc.status
                dataProvider.error_code = acc.error_code
                dataProvider.accountId = acc.id
                accountsList.remove(acc)
            }
        }
        return needToFilter
    }

    /**
     * Null fields become empty strings, and a missing configuration becomes an empty one. A null
     * list sets showItems to null. Setting value requires the main thread.
     */
    private fun prepareItemsToShow(dataProviderList:List<ListResponse.DataProvider>?) {
        Log.d(TAG, "prepareItemsToShow: $dataProviderList")
        dataProviderList?.map {
            ListAdapter.Item(
                    it.accountId,
                    it.id,
                    it.configuration?.logo_url ?: "",
                    it.name,
                    it.status ?: "",
                    it.error_code ?: "",
                    it.type ?: "",
                    it.configuration ?: ListResponse.DataProvider.ProviderConfiguration("",null, null)
            )
        }.apply {
            showItems.value = this
        }
    }

    /**
     * Removes pending refetches so getAccounts does not run after the ViewModel is cleared.
     */
    override fun onCleared() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The throwable is not inspected. Every failure leads to the same error screen.
     */
    private fun handleError(t: Throwable) {
        showErrorFragment.value = Event(true)
    }

    /**
     * Paging failures also publish the error's message before the error screen is raised.
     */
    val paging = ListPagingController(
            onError = {
        errorMessage.value = it.message
        handleError(it)
    })

}

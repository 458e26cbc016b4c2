/*
 * Builds the partner list for the screen from two sources and publishes it as partnerItems. One
 * source is the partner search run by fetchPartners; the other is the partners behind the user's
 * linked accounts, fetched by getAccountList. Both paths end in publishItems, which merges the
 * lists, annotates each partner with its account status, filters, caps the length and may append a
 * placeholder row. While the account fetch is loading, publishItems returns at once, so a search
 * result that arrives first waits in partners until a later publish.
 */
package com.belsaro.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.Belsaro
import com.belsaro.adapters.PartnersAdapter
import com.belsaro.api.Api
import com.belsaro.api.model.Account
import com.belsaro.api.model.AccountList
import com.belsaro.api.model.InstitutionList
import com.belsaro.errors.TokenInvalidException
import com.belsaro.helpers.Event

class DataPartnerViewModel : ViewModel() {
    var partners: List<PartnerInfo>? = null
        private set
    /**
     * Partners behind linked accounts. They are not cleared after a merge, so every publish puts
     * them in front again.
     */
    private var pendingPartners: List<PartnerInfo>? = null
    var loading: Boolean = false
    var accountResponse: AccountList? = null
    var searchQuery: String? = null
    var selectedIntegrationId: String? = null
    val refreshEvent = MutableLiveData<Event<Boolean>>()
    val partnerItems = MutableLiveData<List<PartnersAdapter.PartnerItem>>()
    val partnerType = MutableLiveData(AccountType.COMPANY)
    /**
     * One-shot flag. Every publish that gets past the loading check resets it.
     */
    private var suppressPlaceholder = false

    /**
     * The next publish then shows an empty list with no placeholder row. If accounts are still
     * loading, nothing is published and the flag stays set.
     */
    fun clearPartners() {
        partners = null
        suppressPlaceholder = true
        publishItems()
    }

    fun findPartner(id: String) = partners?.find { it.partnerType.id == id }

    fun hasQuery() = searchQuery != null

    /** Fetches the user's accounts; onFetched gets them once their partners are requested. */
    fun getAccountList(onFetched: ((AccountList) -> Unit)?) {
        loading = true
        Api.instance.getAccounts({ onAccountsFetched(it, onFetched) }, { onAccountsFetchFailed(it) })
    }

    /**
     * AccountMerger is only called when an earlier response exists. It gets each new account with
     * the held account of the same id, or null if there is none.
     */
    fun onAccountsFetched(response: AccountList, onFetched: ((AccountList) -> Unit)?) {
        if (accountResponse != null) {
            response.results?.forEach { account ->
                val previous = accountResponse?.results?.find { it.id == account.id }
                AccountMerger.merge(account, previous)
            }
        }
        accountResponse = response
        loadAccountPartners()
        onFetched?.invoke(accountResponse!!)
    }

    fun onAccountsFetchFailed(error: Throwable) {
        clearLoading()
        // A refused token leads to the token expiry screen through the Api, not to the error screen.
        if (error is TokenInvalidException) return
        postRefreshed()
    }

    /**
     * Skips accounts without a dataPartner. Success and failure both clear loading, but only
     * success publishes. With no accounts, pending partners are dropped before publishing.
     */
    private fun loadAccountPartners() {
        val accountList = ArrayList<String>()

        val result = accountResponse?.results
        if (!result.isNullOrEmpty()) {
            result.forEach { account -> account.dataPartner?.let { accountList.add(it) } }

            Api.instance.getDataPartnersFromAccountList(
                accountsList = accountList,
                onAccountPartnersFetched = { list ->
                    pendingPartners = (list.results ?: emptyList()).toPartnerInfoList()
                    clearLoading()
                    publishItems()
                },
                onError = {
                    clearLoading()
                    postRefreshed()
                }
            )
        } else {
            loading = false
            pendingPartners = null
            publishItems()
        }
    }

    private fun publishItems() {
        // This uses setValue below, so it must run on the main thread.
        if (loading) return

        // Pending partners are placed first, and distinctBy keeps the first entry per id, so they
        // win over search results with the same id. With no current list, the pending ones are not
        // used.
        partners = mergePending(partners, pendingPartners)
        partners = removeDuplicates(partners)
        partners = applyAccountLinks(partners)

        val allItems = partners?.map { it.toPartnerItem() }
        // When an integration is selected, the integration test replaces the category test. The
        // name test ignores case.
        val filtered = allItems?.filter { item ->
            (searchQuery == null || item.dataPartner.name.contains(searchQuery!!, ignoreCase = true)) &&
                (item.dataPartner.category == partnerType.value!!.type || selectedIntegrationId != null) &&
                !(selectedIntegrationId != null && item.dataPartner.integration != selectedIntegrationId)
        }

        // Linked partners widen the limit so that 15 unlinked ones still fit
        val matchCount = filtered?.count { it.status != null } ?: 0
        // For example, if 40 items pass the filter and 3 have a status, the first 18 in list order
        // are kept.
        val limit = matchCount + 15
        val finalList = filtered?.take(limit) ?: emptyList()

        val shouldShowPlaceholder = Belsaro.getInstance().config.addIncomeSourceLinkVisible &&
            !(partnerType.value!! == AccountType.PLATFORM && selectedIntegrationId == null) &&
            !suppressPlaceholder

        // With the placeholder enabled and no query, an empty result stays fully empty. With a
        // query, the placeholder is shown even when nothing matched.
        val nothingFound = searchQuery == null && finalList.isEmpty()

        val tail = if (shouldShowPlaceholder) {
            if (nothingFound) {
                emptyList()
            } else {
                finalList + PlaceholderItemFactory.createPlaceholder(selectedIntegrationId != null)
            }
        } else {
            finalList
        }

        partnerItems.value = tail
        suppressPlaceholder = false
    }

    /**
     * Works in place. It clears each partner's status fields, then fills them from the first
     * unused account whose dataPartner equals the partner id. Removing that account means each
     * account marks at most one partner.
     */
    private fun applyAccountLinks(list: List<PartnerInfo>?): List<PartnerInfo>? {
        val linked = mutableListOf<Account>()
        accountResponse?.results?.let { linked.addAll(it) }
        list?.forEach { partner ->
            partner.accountId = null
            partner.statusMessage = null
            partner.status = null
            partner.subStatus = null
        }
        list?.forEach { partner ->
            if (linked.isNotEmpty()) {
                linked.find { it.dataPartner == partner.partnerType.id }?.let { account ->
                    partner.status = account.status
                    partner.statusMessage = account.errorCode
                    partner.accountId = account.id
                    partner.subStatus = account.payDistribution?.status
                    linked.remove(account)
                }
            }
        }
        return list
    }

    private fun List<InstitutionList.Institution>.toPartnerInfoList(): List<PartnerInfo> {
        return this.map { dataPartner ->
            PartnerInfo(dataPartner, null, null, null, null, null)
        }
    }

    private fun PartnerInfo.toPartnerItem(): PartnersAdapter.PartnerItem {
        return PartnersAdapter.PartnerItem(
            accountId = accountId,
            status = status,
            statusMessage = statusMessage,
            dataPartner = partnerType,
            subStatus = subStatus,
            errorNote = errorNote
        )
    }

    private fun mergePending(current: List<PartnerInfo>?, pending: List<PartnerInfo>?): List<PartnerInfo>? {
        return if (current.isNullOrEmpty() || pending.isNullOrEmpty()) {
            current
        } else {
            pending?.plus(current ?: emptyList())
        }
    }

    private fun removeDuplicates(list: List<PartnerInfo>?): List<PartnerInfo>? = list?.distinctBy { it.partnerType.id }

    fun fetchPartners() {
        val type = partnerType.value!!
        // The category is "platform" only for the platform type with a null or empty integration
        // id. Success replaces partners, not pendingPartners.
        val category = if (type == AccountType.PLATFORM && selectedIntegrationId.isNullOrEmpty()) {
            "platform"
        } else {
            null
        }
        Api.instance.getDataPartnersList(
            Belsaro.getInstance().config.dataPartners,
            15,
            category,
            selectedIntegrationId,
            searchQuery,
            onSuccess = { response ->
                partners = (response.results ?: emptyList()).toPartnerInfoList()
                publishItems()
            },
            onError = { postRefreshed() }
        )
    }

    private fun postRefreshed() {
        refreshEvent.value = Event(true)
    }

    private fun clearLoading() {
        loading = false
    }
}

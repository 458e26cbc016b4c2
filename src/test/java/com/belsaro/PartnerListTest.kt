package com.belsaro

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.adapters.PartnersAdapter
import com.belsaro.api.Api
import com.belsaro.api.model.Account
import com.belsaro.api.model.AccountStatus
import com.belsaro.api.request.LoginRequest
import androidx.lifecycle.ViewModelProviders
import com.belsaro.viewmodel.DataPartnerViewModel
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The partner list of the activity's current screen. */
internal val BelsaroMainActivity.partnerList: RecyclerView
    get() = findViewById(R.id.listDataPartnersRecyclerView)

/** The partners that the list holds, the income-source row left out; none before the list shows. */
internal fun BelsaroMainActivity.partnerNames() =
    (findViewById<RecyclerView?>(R.id.listDataPartnersRecyclerView)?.adapter as PartnersAdapter?)?.items.orEmpty()
        .filterNot { it.needsFeedback }.map { it.dataPartner.name }

/** The row of the first item that matches, scrolled into view. */
internal fun BelsaroMainActivity.row(match: (PartnersAdapter.PartnerItem) -> Boolean): View {
    val at = (partnerList.adapter as PartnersAdapter).items.indexOfFirst(match)
    partnerList.scrollToPosition(at)
    waitUntil("row $at") { partnerList.findViewHolderForAdapterPosition(at) != null }
    return partnerList.findViewHolderForAdapterPosition(at)!!.itemView
}

/** Types into the search field; the list's watcher takes the first change only to clear the field. */
internal fun BelsaroMainActivity.search(query: String) = findViewById<EditText>(R.id.searchEditText).run {
    setText("?")
    setText(query)
}

/**
 * Runs the looper once more at a test's end, so that no layout pass is left pending: startSdk
 * destroys this activity in the next test, after the looper has been reset.
 */
internal fun settleLooper() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

internal fun BelsaroMainActivity.openList() = apply {
    waitFor(R.id.listFragment)
    waitUntil("partners") { partnerNames().isNotEmpty() }
}

@RunWith(RobolectricTestRunner::class)
class PartnerListTest {
    @After
    fun settle() = settleLooper()

    private val companies = listOf("Acme Corp", "Northwind Traders", "Initech", "Globex", "GigMarket Downtown", "GigMarket Airport")
    private val platforms = listOf("RideShare", "DeliverCo", "GigMarket")

    private fun BelsaroMainActivity.platformsTab() =
        findViewById<TabLayout>(R.id.dataPartnerCategoryTabs).getTabAt(1)!!.view

    @Test
    fun theTabsListTheCompaniesAndThePlatformsAndCloseEndsTheSdk() {
        val listener = RecordingListener()
        val activity = startSdk(listener).get().openList()
        waitUntil("companies") { activity.partnerNames() == companies }
        assertEquals(View.VISIBLE, activity.platformsTab().visibility)
        activity.platformsTab().performClick()
        waitUntil("platforms") { activity.partnerNames() == platforms }
        activity.findViewById<View>(R.id.toolbarCloseButtonWrapper).performClick()
        assertEquals("close", listener.calls.last())
    }

    @Test
    fun withoutThePlatformsToggleThePlatformsTabIsHidden() {
        val activity = startSdk { showPlatformsToggle(false) }.get().openList()
        assertEquals(View.GONE, activity.platformsTab().visibility)
    }

    @Test
    fun aSearchNarrowsTheList() {
        val activity = startSdk().get().openList()
        activity.search("north")
        waitUntil("search") { activity.partnerNames() == listOf("Northwind Traders") }
    }

    @Test
    fun aLinkedAccountShowsItsStatusAndOpensTheConnectedAccount() {
        val token = Stub.server.issueToken("user-linked")
        startSdk(userToken = token)
        // The account is linked through the SDK's own client, which holds the token, and polled until done.
        var account: Account? = null
        Api.instance.postAccount(LoginRequest("user-linked", mapOf("username" to "jo", "password" to "pw"), "acme",
            arrayOf(), null), { account = it }, {})
        while (account?.status != AccountStatus.DONE) {
            val id = account?.id
            account = null
            if (id != null) Api.instance.getAccount(id, { polled: Account -> account = polled }, {})
            waitUntil("account") { account != null }
        }

        val activity = startSdk(userToken = token).get().openList()
        val acme = { item: PartnersAdapter.PartnerItem -> item.dataPartner.id == "acme" }
        waitUntil("status") { activity.row(acme).shownTexts() == listOf("Acme Corp", "Connected") }
        activity.row(acme).performClick()
        activity.waitFor(R.id.dataPartnerAlreadySuccessFragment)
    }

    @Test
    fun anItemListPartnerOpensTheListOfItsItemsAndItsBackButtonReturns() {
        val activity = startSdk().get().openList()
        activity.platformsTab().performClick()
        waitUntil("platforms") { activity.partnerNames() == platforms }
        activity.row { it.dataPartner.id == "gigmarket" }.performClick()
        waitUntil("scoped list") { activity.partnerNames() == listOf("GigMarket Downtown", "GigMarket Airport") }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.dataPartnerCategoryTabs).visibility)
        assertEquals("GigMarket", activity.findViewById<TextView>(R.id.toolbarCompanyName).text.toString())
        assertEquals("Find your employer on GigMarket stores",
            activity.findViewById<TextView>(R.id.listSinglePlatformInfoText).text.toString())

        activity.findViewById<View>(R.id.backImageView).performClick()
        waitUntil("back") { activity.partnerNames() == platforms }
    }

    @Test
    fun aSingleConfiguredPartnerOpensItsLoginAtOnce() {
        val activity = startSdk { dataPartners(arrayOf("initech")) }.get()
        activity.waitFor(R.id.dataPartnerLoginFragment)
        assertEquals("initech", activity.viewModel.partnerData.value?.partnerType?.id)
    }

    @Test
    fun backFromAPartnerScreenReturnsToTheList() {
        val activity = startSdk().get().openList()
        activity.row { it.dataPartner.id == "initech" }.performClick()
        activity.waitFor(R.id.dataPartnerLoginFragment)
        activity.onBackPressed()
        activity.waitFor(R.id.listFragment)
        waitUntil("list") { activity.partnerNames() == companies }
        // The login toolbar's Back returns to the list too.
        activity.row { it.dataPartner.id == "initech" }.performClick()
        waitUntil("login toolbar") { activity.findViewById<View?>(R.id.toolbarBackHolder) != null }
        activity.findViewById<View>(R.id.toolbarBackHolder).performClick()
        activity.waitFor(R.id.listFragment)
        waitUntil("list again") { activity.partnerNames() == companies }
        assertEquals(1, ViewModelProviders.of(activity).get(DataPartnerViewModel::class.java).partnerItems.observerCount())
    }

    @Test
    fun aTokenThatTheServerRefusesLeadsFromTheListToTokenExpiry() {
        val token = Stub.server.issueToken("user-expired")
        Stub.server.expireToken(token)
        val listener = RecordingListener()
        val activity = startSdk(listener, token).get()
        activity.waitFor(R.id.tokenExpireFragment)
        // The list's account fetch answers once more while this screen shows and the refused token
        // is in place, then once again only after the host's new token: neither may move the list.
        val listModel = ViewModelProviders.of(activity).get(DataPartnerViewModel::class.java)
        val refusals = { listener.calls.count { it == "error:EXPIRED_TOKEN" } }
        var before = refusals()
        listModel.getAccountList(null)
        waitUntil("late answer") { refusals() > before }
        before = refusals()
        synchronized(Stub.server) {
            listModel.getAccountList(null)
            // The host's new token leads back to the list (and leaves a valid token for later tests).
            listener.tokenHandler!!(Stub.server.issueToken("user-renewed"))
        }
        activity.openList()
        waitUntil("answer after the new token") { refusals() > before }
        settleLooper()
        assertEquals(R.id.listFragment, activity.destination)
        assertEquals(companies, activity.partnerNames())
        assertEquals(1, listener.calls.count { it == "tokenExpired" })
    }
}

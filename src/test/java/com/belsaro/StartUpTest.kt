package com.belsaro

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.api.Api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    @Test
    fun withoutUserTokenTheClientRegistersAndTheListFillsFromTheServer() {
        val listener = RecordingListener()
        val activity = startSdk(listener).get()
        activity.waitFor(R.id.listFragment)
        val list = activity.findViewById<RecyclerView>(R.id.listDataPartnersRecyclerView)
        waitUntil("partners") { (list.adapter?.itemCount ?: 0) > 1 }
        // Errors being set is taken as the sign that the app config has arrived; the permissions
        // assertion below relies on it.
        waitUntil("app config") { activity.viewModel.errors.value != null }
        waitUntil("registration") { listener.calls.isNotEmpty() }
        assertTrue(activity.window.decorView.shownTexts().contains("Acme Corp"))
        // Exactly one callback is expected, and its user id must match the one the SDK now holds.
        assertEquals(listOf("user:${Api.instance.userId}"), listener.calls)
        assertEquals("Demo Lending", Belsaro.getInstance().config.companyName)
        assertNotNull(activity.viewModel.permissions.value?.get("income"))
        assertNotNull(Belsaro.getInstance().mixpanel)
    }

    @Test
    fun aUserTokenIsAppliedWithoutRegistration() {
        // issueToken registers user-7 on the server directly, so the count read next already
        // includes it and must not grow.
        val token = Stub.server.issueToken("user-7")
        val registered = Stub.server.registeredUsers
        val listener = RecordingListener()
        val activity = startSdk(listener, token).get()
        activity.waitFor(R.id.listFragment)
        assertEquals("user-7", Api.instance.userId)
        assertEquals(true, activity.viewModel.completed.value)
        assertEquals(registered, Stub.server.registeredUsers)
        assertTrue(listener.calls.isEmpty())
    }

    @Test
    fun anUnreadableTokenLeadsToTokenExpiryWhereTheHostsNewTokenSendsTheFlowBack() {
        val listener = RecordingListener()
        // This token was never issued, so the server has no user for it.
        val activity = startSdk(listener, "not-a-token").get()
        activity.waitFor(R.id.tokenExpireFragment)
        assertEquals(listOf("error:EXPIRED_TOKEN", "tokenExpired"), listener.calls)

        // The handler stored by onTokenExpired is called with a valid token, as a host would do.
        listener.tokenHandler!!(Stub.server.issueToken("user-8"))
        waitUntil("leaving token expiry") { activity.destination != R.id.tokenExpireFragment }
        assertEquals("user-8", Api.instance.userId)
    }

    @Test
    fun closingTheTokenExpiryScreenEndsTheSdk() {
        val listener = RecordingListener()
        val activity = startSdk(listener, "not-a-token").get()
        activity.waitFor(R.id.tokenExpireFragment)
        activity.findViewById<View>(R.id.successToolbarCloseHolder).performClick()
        waitUntil("finish") { activity.isFinishing }
        assertEquals("close", listener.calls.last())
    }
}

package com.belsaro

import android.view.View
import android.widget.EditText
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.api.Api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Taps the partner's row in the list, once the user, the plugin and the app config are in. */
internal fun BelsaroMainActivity.openPartner(name: String) {
    waitFor(R.id.listFragment)
    waitUntil("start-up") {
        Api.instance.userId != null && viewModel.clientPermissions.value != null && viewModel.errors.value != null
    }
    val row = { findViewById<RecyclerView>(R.id.listDataPartnersRecyclerView)?.children?.firstOrNull { name in it.shownTexts() } }
    waitUntil(name) { row() != null }
    row()!!.performClick()
}

/**
 * Fills the username and password of the login form (of the partner named, else the one shown)
 * and taps connect. The screen is tall enough for the form to show whole (see @Config).
 */
internal fun BelsaroMainActivity.loginTo(name: String?, username: String, password: String) {
    name?.let { openPartner(it) }
    waitFor(R.id.dataPartnerLoginFragment)
    val fields = { findViewById<RecyclerView>(R.id.authFieldList) }
    waitUntil("login form") { fields()?.childCount == 2 }
    fields().getChildAt(0).findViewById<EditText>(R.id.textInput).setText(username)
    fields().getChildAt(1).findViewById<EditText>(R.id.textInput).setText(password)
    findViewById<View>(R.id.btnConnect).tapBeforeAnswer()
    waitFor(R.id.dataPartnerConnectingFragment)
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ConnectingTest {
    @Test
    fun aPlainLoginIsPolledToTheSuccessScreenAndTheHostHearsOfEachStepOnce() {
        val listener = RecordingListener()
        val activity = startSdk(listener).get()
        activity.loginTo("Acme Corp", "jane", "secret")
        activity.waitFor(R.id.dataPartnerSuccessFragment)
        assertTrue(activity.window.decorView.shownTexts().contains("Your Acme Corp account is connected."))
        // The success screen reads the account once more: it is done, and connected is not told twice.
        val account = Stub.server.accounts.last()
        waitUntil("done") { account.status == "done" }
        assertEquals(listOf("created:acme", "connected:acme"), listener.calls.drop(1))
    }

    @Test
    fun anAccountLeftWhileConnectingIsPolledOnWhenOpenedFromTheList() {
        val activity = startSdk().get()
        activity.loginTo("Acme Corp", "jane", "secret")
        activity.onBackPressed()
        activity.waitFor(R.id.listFragment)
        val connecting = { row: View -> row.shownTexts() == listOf("Acme Corp", "Connecting...") }
        val rows = { activity.findViewById<RecyclerView>(R.id.listDataPartnersRecyclerView)?.children.orEmpty() }
        waitUntil("row of the account") { rows().any(connecting) }
        rows().first(connecting).tapBeforeAnswer()
        activity.waitFor(R.id.dataPartnerConnectingFragment)
        activity.waitFor(R.id.dataPartnerSuccessFragment)
    }
}

package com.belsaro

import android.view.View
import android.widget.EditText
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Taps the partner's row in the list, once the list and the app config have loaded. */
internal fun BelsaroMainActivity.openPartner(name: String) {
    waitFor(R.id.listFragment)
    waitUntil("app config") { viewModel.dataPartnerInfo.value != null }
    val list = findViewById<RecyclerView>(R.id.listDataPartnersRecyclerView)
    val row = { list.children.firstOrNull { name in it.shownTexts() } }
    waitUntil(name) { row() != null }
    row()!!.performClick()
}

/** Fills the username and password of the partner's login form and taps connect. */
internal fun BelsaroMainActivity.loginTo(name: String?, username: String, password: String) {
    name?.let { openPartner(it) }
    waitFor(R.id.dataPartnerLoginFragment)
    val fields = findViewById<RecyclerView>(R.id.authFieldList)
    waitUntil("login form") { fields.childCount == 2 }
    fields.getChildAt(0).findViewById<EditText>(R.id.textInput).setText(username)
    fields.getChildAt(1).findViewById<EditText>(R.id.textInput).setText(password)
    findViewById<View>(R.id.btnConnect).performClick()
    waitFor(R.id.dataPartnerConnectingFragment)
}

@RunWith(RobolectricTestRunner::class)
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
}

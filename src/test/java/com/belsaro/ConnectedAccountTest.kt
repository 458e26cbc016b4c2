/*
 * Drives one linked account through the SDK's screens from start to end. It logs in on the stubbed
 * server, reconnects back to the login form, then removes the account from the partner's
 * already-connected screen. The stub server's account and deleted lists and the recording
 * listener's calls show what the host would hear.
 */
package com.belsaro

import android.app.AlertDialog
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ConnectedAccountTest {
    @Test
    fun aConnectedAccountReconnectsThroughTheLoginAndIsRemovedAfterTheDialog() {
        val listener = RecordingListener()
        val activity = startSdk(listener).get()
        activity.loginTo("Acme Corp", "jane", "secret")
        activity.waitFor(R.id.dataPartnerSuccessFragment)
        val account = Stub.server.accounts.last()
        // The stub server's own copy of the account is read, so this step waits on server state
        // rather than on anything the screen shows.
        waitUntil("done") { account.status == "done" }
        activity.findViewById<View>(R.id.upperButton).performClick()
        activity.waitFor(R.id.dataPartnerLoginFragment)

        // Back on the list, the linked account opens the success screen again.
        activity.onBackPressed()
        activity.openPartner("Acme Corp")
        activity.waitFor(R.id.dataPartnerAlreadySuccessFragment)
        waitUntil("remove button") { activity.findViewById<View>(R.id.lowerButton) != null }
        activity.findViewById<View>(R.id.lowerButton).performClick()
        // The confirmation is an AlertDialog whose text is read from its window's views. It names
        // the client, Demo Lending, not the partner.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.window!!.decorView.shownTexts()
            .contains("Remove this connection? Demo Lending will no longer get its data."))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.waitFor(R.id.listFragment)
        assertTrue(account in Stub.server.deletedAccounts)
        // The last host call pairs "removed:" with the id of the account the server deleted.
        assertEquals("removed:${account.id}", listener.calls.last())
    }
}

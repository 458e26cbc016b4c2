/*
 * Checks how the SDK shows a partner's failures on its error screens. A refused login shows the
 * message mapped for that error, and the listener sees the account created and then failed. Try
 * again leads to a second login that updates the same account rather than making a new one.
 * Remove, once its dialog is confirmed, deletes that account and returns to the list. Two shorter
 * cases cover the generic text used when no mapping applies, and a disabled partner's notice.
 */
package com.belsaro

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class PartnerErrorTest {
    /**
     * Waits for non-empty text, since the error view can show before its message is filled in.
     */
    private fun BelsaroMainActivity.errorText(): String {
        waitUntil("error text") { findViewById<TextView>(R.id.errorViewErrorText)?.text?.isNotEmpty() == true }
        return findViewById<TextView>(R.id.errorViewErrorText).text.toString()
    }

    @Test
    fun aRefusedLoginShowsTheMappedMessageTryAgainLogsInAgainAndRemoveDeletesTheAccount() {
        val listener = RecordingListener()
        val activity = startSdk(listener).get()
        activity.loginTo("Acme Corp", "jane", "wrong")
        activity.waitFor(R.id.dataPartnerAlreadyErrorFragment)
        assertEquals("The username or password you entered for Acme Corp was not accepted.", activity.errorText())
        // drop(1) skips whatever the listener recorded before the login began.
        assertEquals(listOf("created:acme", "accountError:acme"), listener.calls.drop(1))

        activity.findViewById<View>(R.id.tryAgainButton).performClick()
        activity.loginTo(null, "jane", "wrong")
        activity.waitFor(R.id.dataPartnerAlreadyErrorFragment)
        activity.errorText()
        val account = Stub.server.accounts.last()
        // The second login went to the account already on the server, which counts one update and
        // no new account.
        assertEquals(1, account.updates)

        // Cancel opens an AlertDialog, and its positive button carries out the removal.
        activity.findViewById<View>(R.id.cancelButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.waitFor(R.id.listFragment)
        assertTrue(account in Stub.server.deletedAccounts)
        // The removal is reported with the account's server id, while the other calls name the
        // partner id.
        assertEquals(listOf("updated:acme", "accountError:acme", "removed:${account.id}"), listener.calls.takeLast(3))
    }

    @Test
    fun anErrorWithoutACodeThatTheAppConfigDoesNotMapShowsTheGenericConnectionError() {
        val activity = startSdk().get()
        activity.openPartner("Acme Corp")
        // Drops the entry kept under the empty key, so an error that carries no code finds no
        // configured text and falls back to the generic connection message.
        activity.viewModel.errors.value = activity.viewModel.errors.value!! - ""
        activity.loginTo(null, "jane", "failing")
        activity.waitFor(R.id.dataPartnerAlreadyErrorFragment)
        assertEquals("We could not connect to Acme Corp. Please try again.", activity.errorText())
    }

    @Test
    fun aDisabledPartnerShowsItsNoticeWithoutTryAgain() {
        val activity = startSdk().get()
        activity.openPartner("Globex")
        activity.waitFor(R.id.disabledFragment)
        assertEquals("Globex is under maintenance. Please try again later.", activity.errorText())
        // The notice screen leaves Try again hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tryAgainButton).visibility)
    }
}

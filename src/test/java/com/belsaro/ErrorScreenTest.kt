/*
 * Forces a failure partway through a connection by deleting the user's account straight on the
 * stub server over HTTP. Both ways out of the error screen are then checked: try again goes back
 * to the list, and close finishes the activity. The listener's last call records each outcome.
 */
package com.belsaro

import android.view.View
import com.belsaro.api.Api
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ErrorScreenTest {
    /** A login whose account is removed on the server while it connects: the next poll fails. */
    private fun BelsaroMainActivity.failWhileConnecting() {
        loginTo("Acme Corp", "jane", "secret")
        // The account is picked by the current user id, so only this session's account is deleted.
        waitUntil("account") { Stub.server.accounts.any { it.user == Api.instance.userId } }
        val id = Stub.server.accounts.last { it.user == Api.instance.userId }.id
        (URL("${Stub.url}link/v1/accounts/$id").openConnection() as HttpURLConnection).run {
            requestMethod = "DELETE"
            // The DELETE reaches the stub directly, authorised with the SDK's current bearer
            // token. Reading responseCode is what sends the request.
            setRequestProperty("Authorization", "Bearer ${Api.instance.token}")
            assertEquals(200, responseCode)
        }
        waitFor(R.id.errorFragment)
        waitUntil("error screen") { findViewById<View>(R.id.btnTryAgain) != null }
    }

    @Test
    fun aServerFailureShowsTheErrorScreenWhoseTryAgainGoesBackAndWhoseCloseEndsTheSdk() {
        val listener = RecordingListener()
        val activity = startSdk(listener).get()
        activity.failWhileConnecting()
        assertEquals("error:SERVER_ERROR", listener.calls.last())
        activity.findViewById<View>(R.id.btnTryAgain).performClick()
        activity.waitFor(R.id.listFragment)

        // Try again has left the error screen, so a second failure is forced to reach the close
        // control on a fresh one.
        activity.failWhileConnecting()
        activity.findViewById<View>(R.id.successToolbarCloseHolder).performClick()
        waitUntil("finish") { activity.isFinishing }
        assertEquals("close", listener.calls.last())
    }
}

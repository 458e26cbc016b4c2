/*
 * Starts the older MainActivity entry point as a host would, with or without a user token, and
 * checks token handling against the stub server. It covers registering a new user, applying a
 * given token and rejecting a bad one. The server's registeredUsers count shows whether a
 * registration happened.
 */
package com.belsaro

import com.belsaro.api.Api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LegacyMainActivityTest {
    /** A host's config, then MainActivity from the Intent that newInstance gives. */
    private fun startLegacy(listener: RecordingListener, userToken: String?): MainActivity {
        Belsaro.getInstance().init(
            BelsaroConfig.Builder().loginWith("demo-plugin", Stub.url, userToken).setCallbackListener(listener).build()
        )
        val intent = MainActivity.newInstance(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun withoutUserTokenTheClientRegistersAndGetsAToken() {
        val registered = Stub.server.registeredUsers
        val before = Api.instance.userId
        val listener = RecordingListener()
        val activity = startLegacy(listener, null)
        // The test waits for tokenResponse to turn true. It then expects a new user id and exactly
        // one listener call naming that id.
        waitUntil("token") { activity.viewModel.tokenResponse.value == true }
        assertNotEquals(before, Api.instance.userId)
        assertEquals(listOf("user:${Api.instance.userId}"), listener.calls)
        assertEquals(registered + 1, Stub.server.registeredUsers)
    }

    @Test
    fun aConfiguredTokenIsAppliedWithoutRegistrationAndABadOneReportsExpiry() {
        val token = Stub.server.issueToken("someone")
        val registered = Stub.server.registeredUsers
        val listener = RecordingListener()
        val activity = startLegacy(listener, token)
        // With a valid token there is no wait: tokenResponse is already true once setup returns.
        assertEquals(true, activity.viewModel.tokenResponse.value)
        assertEquals("someone", Api.instance.userId)
        assertEquals(token, Api.instance.token)

        val badListener = RecordingListener()
        val bad = startLegacy(badListener, "not-a-token")
        // The bad token leaves tokenResponse unset and reports only error:EXPIRED_TOKEN to its own
        // listener. The token applied before stays in Api, and the first activity sees no refresh
        // request and its listener no call.
        assertNull(bad.viewModel.tokenResponse.value)
        assertEquals(listOf("error:EXPIRED_TOKEN"), badListener.calls)
        assertEquals(token, Api.instance.token)
        assertNull(activity.viewModel.tokenRefreshNeeded.value)
        assertEquals(registered, Stub.server.registeredUsers)
        assertEquals(emptyList<String>(), listener.calls)
    }
}

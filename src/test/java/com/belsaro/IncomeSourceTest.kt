/*
 * Covers the income-source row of the partner list in three set-ups. In the first, a host callback
 * receives a search query. In the second, the callback is set but nothing has been searched. In
 * the third, no callback is set and a feedback form posts to the stub server. Unlike the other
 * screen tests, this class sets no screen size.
 */
package com.belsaro

import android.view.View
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class IncomeSourceTest {
    @After
    fun settle() = settleLooper()

    /** Searches for a source that the list lacks: the income-source row alone is left. */
    private fun BelsaroMainActivity.searchForAMissingSource(): View {
        search("Hooli")
        waitUntil("no match") { partnerNames().isEmpty() }
        return row { it.needsFeedback }
    }

    @Test
    fun withAQueryTheRowHandsItToTheHostAndTheSdkCloses() {
        val listener = RecordingListener()
        val asked = mutableListOf<String>()
        // The builder block registers onAddIncomeSourceLinkClicked, and each call appends its
        // argument, so asked lists every query handed to the host.
        val activity = startSdk(listener) { onAddIncomeSourceLinkClicked { asked += it } }.get().openList()
        val row = activity.searchForAMissingSource()
        assertEquals(listOf("Add income source", "Add what you searched for"), row.shownTexts())
        row.performClick()
        // The host gets the typed query "Hooli" exactly once, and the SDK then finishes with a
        // close call to the listener.
        assertEquals(listOf("Hooli"), asked)
        assertTrue(activity.isFinishing)
        assertEquals("close", listener.calls.last())
    }

    @Test
    fun withoutAQueryTheRowOnlyFocusesTheSearch() {
        val asked = mutableListOf<String>()
        val activity = startSdk { onAddIncomeSourceLinkClicked { asked += it } }.get().openList()
        // Nothing has been searched, so the row is tapped on the unfiltered list.
        activity.row { it.needsFeedback }.performClick()
        assertTrue(activity.findViewById<View>(R.id.searchEditText).isFocused)
        assertEquals(R.id.listFragment, activity.destination)
        assertTrue(asked.isEmpty())
    }

    @Test
    fun withoutTheHostsCallbackTheFormPostsToTheFeedbackHostAndReturnsToTheList() {
        // No onAddIncomeSourceLinkClicked is set, so the same tap opens the feedback form instead
        // of leaving the SDK.
        val activity = startSdk().get().openList()
        activity.searchForAMissingSource().performClick()
        waitUntil("form") { activity.findViewById<EditText>(R.id.feedbackEditText) != null }
        activity.findViewById<EditText>(R.id.feedbackEditText).setText("Hooli, paid weekly")
        activity.findViewById<View>(R.id.feedbackSendButton).performClick()
        activity.waitFor(R.id.listFragment)
        assertEquals("Hooli, paid weekly", Stub.server.feedback.last())
        // What the user wrote stays out of the device log.
        assertTrue(ShadowLog.getLogs().none { "paid weekly" in it.msg })
    }
}

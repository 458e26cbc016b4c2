/*
 * Checks the optional intro screen, which the builder block of startSdk turns on and gives a title
 * and subtitle. The tests cover its texts, continuing to the list, closing the SDK from it, and
 * that it isn't shown again on a second start.
 */
package com.belsaro

import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntroTest {
    @After
    fun settle() = settleLooper()

    private fun startWithIntro(listener: RecordingListener = RecordingListener()) =
        startSdk(listener) { showIntroScreen(true).introTitle("Link your pay").introSubtitle("It takes a minute") }
            .get().also { it.waitFor(R.id.introFragment) }

    @Test
    fun theIntroShowsTheConfiguredTextsOnceAndContinuesToTheList() {
        val activity = startWithIntro()
        // The texts come in the order title, subtitle, then the button label, as shownTexts lists
        // the intro content.
        assertEquals(listOf("Link your pay", "It takes a minute", "Continue"),
            activity.findViewById<View>(R.id.introContent).shownTexts())
        activity.findViewById<View>(R.id.introContinueButton).performClick()
        activity.waitFor(R.id.listFragment)

        // The host starts the SDK again: the intro has been shown, so the list opens at once.
        val again = Robolectric.buildActivity(BelsaroMainActivity::class.java).setup()
        assertEquals(R.id.listFragment, again.get().destination)
        // The second activity is driven through to destroy so that it doesn't stay alive beside
        // the first.
        again.pause().stop().destroy()
    }

    @Test
    fun closingTheIntroEndsTheSdk() {
        val listener = RecordingListener()
        val activity = startWithIntro(listener)
        activity.findViewById<View>(R.id.introCloseButton).performClick()
        assertTrue(activity.isFinishing)
        assertEquals("close", listener.calls.last())
    }
}

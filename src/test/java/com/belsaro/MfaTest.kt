/*
 * Drives the SDK through a login that leads to a second-factor step, then checks that step's
 * prompt and hint, which name the partner, the host app and an email code. A tap on Connect with
 * the field empty has to keep the screen and tint the field red. Only a tap after a code is typed
 * reaches the success screen, passes that code to the server and reports the connection to the
 * listener.
 */
package com.belsaro

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.NinePatchDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class MfaTest {
    @Test
    fun anMfaLoginPromptsByItsTypeMarksAnEmptyCodeAndConnectsOnceACodeIsSent() {
        val listener = RecordingListener()
        val activity = startSdk(listener).get()
        activity.loginTo("Acme Corp", "jane-mfa-email_code", "secret")
        activity.waitFor(R.id.dataPartnerTwoFactorAuthFragment)
        waitUntil("code field") { activity.findViewById<View>(R.id.codeEditText) != null }
        assertEquals("Enter the code that Acme Corp sent to your email to connect it to Demo Lending.",
            activity.findViewById<TextView>(R.id.mfaTextView).text.toString())
        val code = activity.findViewById<EditText>(R.id.codeEditText)
        assertEquals("Code from the email", code.hint.toString())

        // The code field is still empty here, so this tap is expected to mark the field instead of
        // sending anything.
        activity.findViewById<View>(R.id.btnConnect).tapBeforeAnswer()
        val red = ContextCompat.getColor(activity, R.color.colorRed)
        // The field's background draws its state through a nine-patch that carries the filter.
        val shown = ((code.background as InsetDrawable).drawable!!.current as NinePatchDrawable).paint.colorFilter
        // The red state is compared by value with a freshly built SRC_ATOP filter in the app's
        // red.
        assertEquals(PorterDuffColorFilter(red, PorterDuff.Mode.SRC_ATOP), shown)
        // The destination is unchanged, so the empty tap caused no navigation.
        assertEquals(R.id.dataPartnerTwoFactorAuthFragment, activity.destination)

        code.setText("123456")
        activity.findViewById<View>(R.id.btnConnect).tapBeforeAnswer()
        activity.waitFor(R.id.dataPartnerSuccessFragment)
        // A list of exactly one code shows that the empty tap sent nothing and the second tap sent
        // the typed digits.
        assertEquals(listOf("123456"), Stub.server.accounts.last().mfaCodes)
        assertTrue("connected:acme" in listener.calls)
    }
}

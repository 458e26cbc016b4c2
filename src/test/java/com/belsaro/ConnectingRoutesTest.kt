package com.belsaro

import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ConnectingRoutesTest {
    private fun BelsaroMainActivity.text(id: Int): String? {
        waitUntil(resources.getResourceEntryName(id)) { findViewById<View>(id) != null }
        return findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    }

    private fun BelsaroMainActivity.sendCode(code: String) {
        waitFor(R.id.dataPartnerTwoFactorAuthFragment)
        text(R.id.codeEditText)
        findViewById<EditText>(R.id.codeEditText).setText(code)
        findViewById<View>(R.id.btnConnect).tapBeforeAnswer()
    }

    @Test
    fun theMappedScreenOfAnErrorPicksWhereTheConnectionGoesAndEachMfaRequestStartsClean() {
        val activity = startSdk().get()
        // password_expired maps to the login screen.
        activity.loginTo("Acme Corp", "jane", "expired")
        activity.waitFor(R.id.dataPartnerLoginFragment)

        // invalid_mfa after an email-address MFA goes to the partner error screen whatever its mapping.
        activity.loginTo(null, "jane-mfa-email_address", "secret")
        activity.sendCode("000000")
        activity.waitFor(R.id.dataPartnerAlreadyErrorFragment)
        waitUntil("error text") { activity.text(R.id.errorViewErrorText) == "The code you entered was not accepted by Acme Corp." }

        // A new SMS request shows its own prompt without the earlier error's resend button;
        // invalid_mfa then maps back to the MFA screen, which offers a new code.
        activity.findViewById<View>(R.id.tryAgainButton).performClick()
        activity.loginTo(null, "jane-mfa", "secret")
        activity.waitFor(R.id.dataPartnerTwoFactorAuthFragment)
        assertEquals("Enter the code we sent to your phone.", activity.text(R.id.mfaTextView))
        assertEquals(null, activity.text(R.id.MfaResendButton))
        activity.sendCode("000000")
        waitUntil("resend") { activity.destination == R.id.dataPartnerTwoFactorAuthFragment && activity.text(R.id.MfaResendButton) != null }
        assertEquals("Send a new code", activity.text(R.id.MfaResendButton))
    }
}

/*
 * Robolectric tests of the partner login form that is built from a partner's auth requirements.
 * They check which widget each field row shows, and the country picker, image picker and
 * legal-terms page the form opens. They also check field validation and the exact credentials the
 * stub server receives on connect, including an update on reconnect. The helpers read a row's kind
 * from which widget is visible, type into whichever input is shown, and read rows only once all
 * expected rows are attached.
 */
package com.belsaro

import android.graphics.drawable.DrawableWrapper
import android.graphics.drawable.NinePatchDrawable
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.api.Api
import com.belsaro.viewmodel.AccountModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The screen is taller than in the other tests so that all six Northwind rows are laid out at
 * once. fields(count) waits for childCount to equal count and relies on this.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class LoginTest {
    /**
     * Only attached children are returned, in child order, so on a short screen these are the
     * bound rows, not every field.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map(list::getChildAt)

    /** A view of the screen navigated to, once that screen's view is in place. */
    private fun <T : View> BelsaroMainActivity.await(id: Int): T {
        waitUntil(resources.getResourceEntryName(id)) { findViewById<T>(id) != null }
        return findViewById(id)
    }

    private fun openLogin(name: String, listener: RecordingListener = RecordingListener()) =
        startSdk(listener).get().apply { openPartner(name); waitFor(R.id.dataPartnerLoginFragment) }

    /** The form's rows once the partner's fields are bound. */
    private fun BelsaroMainActivity.fields(count: Int): List<View> {
        waitUntil("$count fields") { findViewById<RecyclerView>(R.id.authFieldList)?.childCount == count }
        return rows(findViewById(R.id.authFieldList))
    }

    /** What a row shows: its kind and its label or value; null when no widget shows. */
    private fun View.field(): String? {
        val text = findViewById<EditText>(R.id.textInput)
        // The checks run in this order: phone, select and image widgets first, then a hidden text
        // input gives null, then a password transform. After that, the input type must equal
        // TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_EMAIL_ADDRESS exactly to count as
        // email.
        return when {
            findViewById<View>(R.id.phoneInput).visibility == View.VISIBLE ->
                "tel " + findViewById<EditText>(R.id.phoneTextInput).hint
            findViewById<View>(R.id.authSelectSpinner).visibility == View.VISIBLE ->
                "select " + findViewById<Spinner>(R.id.authSelectSpinner).selectedItem
            findViewById<View>(R.id.authSpinnerButton).visibility == View.VISIBLE ->
                "image " + findViewById<Button>(R.id.authSpinnerButton).text
            text.visibility != View.VISIBLE -> null
            text.transformationMethod is PasswordTransformationMethod -> "password " + text.hint
            text.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS -> "email " + text.hint
            else -> "text " + text.hint
        }
    }

    private fun View.type(value: String) {
        // A phone row takes the text in phoneTextInput; every other row takes it in textInput.
        val phone = findViewById<View>(R.id.phoneInput)
        (if (phone.visibility == View.VISIBLE) phone.findViewById(R.id.phoneTextInput) else findViewById<EditText>(R.id.textInput)).setText(value)
    }

    /** A marked field's background is tinted: the tint sits on the nine-patch that the background shows. */
    private fun View.marked() = ((findViewById<EditText>(R.id.textInput).background as DrawableWrapper).drawable!!
        .current as NinePatchDrawable).paint.colorFilter != null

    private fun BelsaroMainActivity.connect() = findViewById<View>(R.id.btnConnect).tapBeforeAnswer()

    @Test
    fun theFormFollowsTheAuthRequirementsWithCountryPickerConsentLegalTermsAndValidation() {
        val activity = openLogin("Northwind Traders")
        // The fifth row is null because its text input is hidden. It shows as "text Employee ID"
        // only after a region is chosen, as the next test does.
        assertEquals(
            listOf("email Email", "password Password", "tel Phone number", "select Region", null, "image Security image"),
            activity.fields(6).map { it.field() })
        waitUntil("consent") { activity.findViewById<TextView>(R.id.consentText2).text.isNotEmpty() }
        assertEquals("Demo Lending will be able to read:", activity.findViewById<TextView>(R.id.consentHeading2).text.toString())
        // The read data labels are joined as in LoginRulesTest, "identity, income and employment",
        // and the update settings label follows.
        assertEquals("Read identity, income and employment data. Update pay distribution settings",
            activity.findViewById<TextView>(R.id.consentText2).text.toString())

        // The login-help link opens the partner's own page.
        val help = activity.findViewById<TextView>(R.id.loginUrlText)
        assertEquals(activity.getString(R.string.login_help_button_text), help.text.toString())
        help.performClick()
        // The link starts an activity for the partner's help URL, and shadowOf reads the Intent
        // that was started.
        assertEquals("https://northwind.example/login-help", shadowOf(activity).nextStartedActivity.dataString)

        // The country picker changes the calling code beside the phone field; typed values stay.
        val callingCode = { activity.fields(6)[2].findViewById<TextView>(R.id.callingCodeText).text.toString() }
        val email = { activity.fields(6)[0].findViewById<EditText>(R.id.textInput).text.toString() }
        activity.fields(6)[0].type("jane@example.com")
        // Before the picker the calling code is +1. After Germany is picked it is +49, and the
        // email typed first is still in its field.
        assertEquals("+1", callingCode())
        activity.fields(6)[2].findViewById<View>(R.id.countryFlagImageView).performClick()
        activity.waitFor(R.id.countryListFragment)
        val countries = activity.await<RecyclerView>(R.id.countryList)
        waitUntil("Germany") { rows(countries).any { "Germany" in it.shownTexts() } }
        rows(countries).first { "Germany" in it.shownTexts() }.performClick()
        activity.waitFor(R.id.dataPartnerLoginFragment)
        assertEquals("+49", callingCode())
        assertEquals("jane@example.com", email())

        // The legal terms open in the external page, whose back returns to the form.
        activity.findViewById<View>(R.id.dataPartnerPrivacyTextView).performClick()
        activity.waitFor(R.id.externalPageFragment)
        assertEquals("Legal terms", activity.await<TextView>(R.id.toolbarTitleTextView).text.toString())
        // The WebView shadow gives the last URL the page loaded.
        assertEquals("https://legal.example/privacy-policy", shadowOf(activity.findViewById<WebView>(R.id.webView1)).lastLoadedUrl)
        activity.findViewById<View>(R.id.toolbarBackHolder).performClick()
        activity.waitFor(R.id.dataPartnerLoginFragment)
        assertEquals("jane@example.com", email())
        // The form made again for each return observes the account once.
        assertEquals(1, ViewModelProviders.of(activity).get(AccountModel::class.java).accountState.observerCount())

        // An invalid email and an emptied password are marked and keep the form from connecting.
        val fields = activity.fields(6)
        // The password is typed and then cleared so that it counts as emptied. In the Acme test
        // below, a password that was never typed passes the form.
        fields[0].type("jane@")
        fields[1].type("x")
        fields[1].type("")
        activity.connect()
        assertEquals(R.id.dataPartnerLoginFragment, activity.destination)
        assertEquals(listOf(true, true), listOf(fields[0].marked(), fields[1].marked()))
        // The stub server has no account for this user, so nothing was sent.
        assertTrue(Stub.server.accounts.none { it.user == Api.instance.userId })
        fields[0].type("jane@example.com")
        assertFalse(fields[0].marked())

        // A German number typed with its trunk 0 is sent without it.
        fields[1].type("secret")
        // With +49 picked, "03012345678" goes out as "+49" followed by "3012345678", with the
        // trunk 0 dropped.
        fields[2].type("03012345678")
        activity.connect()
        waitUntil("account") { Stub.server.accounts.any { it.user == Api.instance.userId } }
        assertEquals("+493012345678", Stub.server.accounts.last { it.user == Api.instance.userId }.credentials["phone"])
    }

    @Test
    fun aValidFormCreatesTheAccountAndConnectsThenReconnectingUpdatesIt() {
        val listener = RecordingListener()
        val activity = openLogin("Northwind Traders", listener)
        // The image select is picked from the image list of its options; the phone typed before stays.
        activity.fields(6)[2].type("2015550123")
        activity.fields(6)[5].findViewById<View>(R.id.authSpinnerButton).performClick()
        activity.waitFor(R.id.imageListFragment)
        val images = activity.await<RecyclerView>(R.id.list)
        waitUntil("images") { images.childCount == 2 }
        assertEquals("Security image", activity.findViewById<TextView>(R.id.toolbarTitleTextView).text.toString())
        assertEquals(listOf("Anchor", "Lighthouse"), rows(images).flatMap { it.shownTexts() })
        // The second option, Lighthouse, is picked and later sent as security_image "lighthouse".
        rows(images)[1].performClick()
        activity.waitFor(R.id.dataPartnerLoginFragment)
        val fields = activity.fields(6)
        assertEquals("image Lighthouse", fields[5].field())
        fields[0].type("jane@example.com")
        fields[1].type("secret")
        // The digits typed as 2015550123 before the image list come back grouped for the US by
        // PhoneFormatter.
        assertEquals("201-555-0123", fields[2].findViewById<EditText>(R.id.phoneTextInput).text.toString())
        // Selecting the third region option, sent as us_west, reveals the employee ID row that was
        // hidden.
        fields[3].findViewById<Spinner>(R.id.authSelectSpinner).setSelection(2)
        waitUntil("employee id shown") { fields[4].field() == "text Employee ID" }
        fields[4].type("E-77")
        activity.connect()
        activity.waitFor(R.id.dataPartnerConnectingFragment)
        waitUntil("created") { "created:northwind" in listener.calls }
        val account = Stub.server.accounts.last { it.user == Api.instance.userId }
        // The phone is sent as "+1" and its digits. Each field, including the revealed employee ID
        // and both pickers, is keyed by its own name.
        assertEquals(mapOf("username" to "jane@example.com", "password" to "secret", "phone" to "+12015550123",
            "region" to "us_west", "employee_id" to "E-77", "security_image" to "lighthouse"), account.credentials)

        // Reconnecting from the connected account sends the new login as an update of that account.
        activity.waitFor(R.id.dataPartnerSuccessFragment)
        // The upper button of the success screen reopens the form for this account.
        activity.await<View>(R.id.upperButton).performClick()
        activity.waitFor(R.id.dataPartnerLoginFragment)
        val again = activity.fields(6)
        again[0].type("jane@example.com")
        again[1].type("new-secret")
        again[2].type("2015550123")
        activity.connect()
        activity.waitFor(R.id.dataPartnerConnectingFragment)
        waitUntil("updated") { "updated:northwind" in listener.calls }
        // The account object from the first connect counts one update and now holds the new
        // password.
        assertEquals(1, account.updates)
        assertEquals("new-secret", account.credentials["password"])
    }

    @Test
    fun aRefusedLoginShowsItsErrorTextWhenTheUserComesBackToTheLogin() {
        val listener = RecordingListener()
        val activity = openLogin("Acme Corp", listener)
        // The password is left blank: the form lets it through and the server refuses the login.
        activity.fields(2)[0].type("jane")
        activity.connect()
        activity.waitFor(R.id.errorFragment)
        assertTrue("error:SERVER_ERROR" in listener.calls)

        activity.await<View>(R.id.btnTryAgain).performClick()
        // Try again leads back to the list, so the partner is opened again to reach the form.
        activity.openPartner("Acme Corp")
        activity.waitFor(R.id.dataPartnerLoginFragment)
        val error = activity.await<TextView>(R.id.loginErrorText)
        waitUntil("error text") { error.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.login_error_text), error.text.toString())
        // The text shown is the fixed login_error_text string, and the lock icon is visible with
        // it.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lockIcon).visibility)
    }

    /**
     * This method's qualifier overrides the class's and gives a screen too short for all six rows
     * at once.
     */
    @Test
    @Config(qualifiers = "w400dp-h600dp")
    fun onAShortScreenTheScrolledFormKeepsEachFieldInItsRowAndEachValueUnderItsKey() {
        val activity = openLogin("Northwind Traders")
        val list = activity.await<RecyclerView>(R.id.authFieldList)
        waitUntil("first field") { list.childCount > 0 }
        rows(list)[0].type("jane@example.com")
        // Scrolling binds the rows again, some of them to other fields.
        list.scrollBy(0, 40)
        // After the scroll, fields(6) waits until all six rows are attached again.
        val fields = activity.fields(6)
        assertEquals(listOf("email Email", "password Password", "tel Phone number", "select Region", null, "image Security image"),
            fields.map { it.field() })
        fields[1].type("secret")
        fields[2].type("2015550123")
        activity.connect()
        waitUntil("account") { Stub.server.accounts.any { it.user == Api.instance.userId } }
        // Only username, password and phone are sent. The untouched region, employee ID and image
        // rows add no keys, and no value moved to another key while the rows were rebound.
        assertEquals(mapOf("username" to "jane@example.com", "password" to "secret", "phone" to "+12015550123"),
            Stub.server.accounts.last { it.user == Api.instance.userId }.credentials)
    }
}

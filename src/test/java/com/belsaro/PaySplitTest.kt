/*
 * Exercises the pay-distribution screen that follows a partner login in an SDK started with a
 * pay-distribution config. openSplit walks from the list through Acme's login to the split. The
 * small extensions read each row as its bank name plus value, type into a row, and remove a row
 * through its dialog. The first test covers the rule that one bank, and only one, takes the
 * remainder, along with switching to percents, their even redistribution and their rounding. The
 * second test adds, edits and removes banks, confirms the split, checks what the server stored,
 * and starts an update from the success screen.
 */
package com.belsaro

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.api.Api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class PaySplitTest {
    /** Logs in to acme with a pay-distribution config; the stand-in then offers its split. */
    private fun openSplit(): BelsaroMainActivity {
        val activity = startSdk { payDistributionConfig("payroll-deposit") }.get()
        activity.waitFor(R.id.listFragment)
        val partners = activity.findViewById<RecyclerView>(R.id.listDataPartnersRecyclerView)
        // The user id, the client permissions and Acme's row arrive separately, so all three are
        // awaited before the row is tapped.
        waitUntil("acme and the user") {
            Api.instance.userId != null && activity.viewModel.clientPermissions.value != null &&
                activity.rowsOf(partners).any { "Acme Corp" in it.shownTexts() }
        }
        activity.rowsOf(partners).first { "Acme Corp" in it.shownTexts() }.performClick()
        activity.reach(R.id.dataPartnerLoginFragment, R.id.authFieldList)
        // Two fields are expected, the username and the password, which are filled in that order.
        waitUntil("login fields") { activity.findViewById<RecyclerView>(R.id.authFieldList).childCount == 2 }
        val fields = activity.findViewById<RecyclerView>(R.id.authFieldList)
        fields.getChildAt(0).findViewById<EditText>(R.id.textInput).setText("jane")
        fields.getChildAt(1).findViewById<EditText>(R.id.textInput).setText("secret")
        activity.findViewById<View>(R.id.btnConnect).tapBeforeAnswer()
        activity.reach(R.id.dataPartnerPDSFragment, R.id.bankInputList)
        // The suggested split has three banks, and they can take a moment to bind.
        waitUntil("split rows") { activity.split().size == 3 }
        return activity
    }

    /**
     * Waits for the screen first and then for one of its views, using the view's resource name as
     * the label of the wait.
     */
    private fun BelsaroMainActivity.reach(destination: Int, view: Int) {
        waitFor(destination)
        waitUntil(resources.getResourceEntryName(view)) { findViewById<View>(view) != null }
    }

    /**
     * Reads only the children that the RecyclerView has laid out; the tall screen in Config keeps
     * every row of these lists laid out.
     */
    private fun BelsaroMainActivity.rowsOf(list: RecyclerView) = (0 until list.childCount).map(list::getChildAt)

    private fun BelsaroMainActivity.splitRows() = rowsOf(findViewById(R.id.bankInputList))

    /** Each row of the split as "bank value". */
    private fun BelsaroMainActivity.split() = splitRows().map {
        (it.findViewById<TextView>(R.id.bankTitle).text.toString() + " " + it.findViewById<EditText>(R.id.textInput).text).trim()
    }

    private fun BelsaroMainActivity.type(row: Int, value: String) =
        splitRows()[row].findViewById<EditText>(R.id.textInput).setText(value)

    private val BelsaroMainActivity.message get() = findViewById<TextView>(R.id.errorMessageHolder).text.toString()

    private val BelsaroMainActivity.confirm get() = findViewById<View>(R.id.pdsConfirm)

    /** Removes the bank of the row through the dialog. */
    private fun BelsaroMainActivity.removeRow(row: Int) {
        // The row count before the click lets the wait below tell when the row is gone.
        val rows = split().size
        splitRows()[row].findViewById<View>(R.id.remove).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("removed") { split().size == rows - 1 }
    }

    @Test
    fun theSplitListsTheSuggestedBanksInAmountsThenPercentsAndAnEditedPercentRedistributes() {
        val activity = openSplit()
        // The last bank has no value because it takes the remainder, and confirm is allowed.
        assertEquals(listOf("Direct deposit $200", "Savings on file $150", "Checking on file"), activity.split())
        assertTrue(activity.confirm.isEnabled)

        // With an amount, the last bank no longer takes the remainder, so the split is refused and
        // confirm turns off.
        activity.type(2, "100")
        assertEquals("One bank must take the remainder.", activity.message)
        assertFalse(activity.confirm.isEnabled)
        // Text that is no number yet, such as a lone ".", clears the field and the row takes the remainder.
        activity.type(2, ".")
        assertEquals("Checking on file", activity.split()[2])
        assertTrue(activity.confirm.isEnabled)

        activity.findViewById<View>(R.id.percentButton).performClick()
        waitUntil("percents") { activity.split().getOrNull(0) == "Direct deposit 10%" }
        assertEquals(listOf("Direct deposit 10%", "Savings on file 7.50%", "Checking on file"), activity.split())
        assertTrue(activity.confirm.isEnabled)

        // The 60 that 40 leaves is shared evenly, 30 and 30, and the remainder row now shows its
        // share too.
        activity.type(0, "40")
        waitUntil("redistributed") { activity.split().getOrNull(2).let { it != null && it != "Checking on file" } }
        assertEquals(listOf("Direct deposit 40%", "Savings on file 30%", "Checking on file 30%"), activity.split())
        assertTrue(activity.confirm.isEnabled)

        // Three decimals are rounded with a decimal point under a decimal-comma locale too.
        val locale = Locale.getDefault()
        // The default locale is swapped only around the typing and restored in finally, so later
        // steps and tests keep the original.
        Locale.setDefault(Locale.GERMANY)
        try { activity.type(1, "33.333") } finally { Locale.setDefault(locale) }
        waitUntil("rounded") { activity.split().getOrNull(2) != "Checking on file 30%" }
        // 33.333 becomes 33.33, and the remainder shows 100 − 40 − 33.33 = 26.67.
        assertEquals(listOf("Direct deposit 40%", "Savings on file 33.33%", "Checking on file 26.67%"), activity.split())

        // Removing the first bank: the banks keep their values, the one now first offers no
        // removal, and the split is checked again.
        activity.removeRow(0)
        assertEquals(listOf("Savings on file 33.33%", "Checking on file 26.67%"), activity.split())
        assertEquals(View.GONE, activity.splitRows()[0].findViewById<View>(R.id.remove).visibility)
        // 33.33 + 26.67 = 60, so the check that runs after the removal rejects the split.
        assertEquals("The percentages must add up to 100.", activity.message)
        // Clearing the last row makes it the remainder again, which makes the split valid.
        activity.type(1, ".")
        assertEquals("Checking on file", activity.split()[1])
        assertTrue(activity.confirm.isEnabled)
    }

    @Test
    fun banksAddedEditedAndRemovedAreSentOnConfirmThenUpdateFromSuccessPostsUpdatePd() {
        val activity = openSplit()
        // This is the account that the login in openSplit created for the SDK's current user.
        val account = Stub.server.accounts.last { it.user == Api.instance.userId }
        activity.type(1, "300")

        // Add: a routing number of other than nine digits is refused.
        activity.findViewById<View>(R.id.addBankButton).performClick()
        activity.reach(R.id.dataPartnerAddBankFragment, R.id.accountName)
        activity.findViewById<EditText>(R.id.accountName).setText("Credit Union")
        // A routing number of five digits is refused.
        activity.findViewById<EditText>(R.id.routingNumber).setText("12345")
        activity.findViewById<EditText>(R.id.accountNumber).setText("12345678")
        val save = activity.findViewById<View>(R.id.pdsAddBankConfirm)
        save.performClick()
        // Running the looper first means any navigation would already have happened before the
        // destination is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.dataPartnerAddBankFragment, activity.destination)
        assertFalse(save.isEnabled)
        activity.findViewById<EditText>(R.id.routingNumber).setText("123456789")
        save.performClick()
        activity.reach(R.id.dataPartnerPDSFragment, R.id.bankInputList)
        waitUntil("added") { activity.split().size == 4 }
        // The added bank joins at the end with $10, and the amounts typed earlier are kept.
        assertEquals(listOf("Direct deposit $200", "Savings on file $300", "Checking on file", "Credit Union $10"), activity.split())

        // Percents over the four banks: the last takes what the floored shares of the others leave.
        activity.findViewById<View>(R.id.percentButton).performClick()
        waitUntil("percents") { activity.split().getOrNull(0) == "Direct deposit 10%" }
        activity.type(0, "50")
        waitUntil("redistributed") { activity.split().getOrNull(3)?.endsWith("%") == true }
        // The 50 left over is split over three banks: 16.66 and 16.66 are floored, and the last
        // gets 50 − 33.32 = 16.68.
        assertEquals(listOf("Direct deposit 50%", "Savings on file 16.66%", "Checking on file 16.66%", "Credit Union 16.68%"), activity.split())
        assertTrue(activity.confirm.isEnabled)
        activity.findViewById<View>(R.id.ammountButton).performClick()
        // Switching back to amounts brings back the values the amount rows held before.
        waitUntil("amounts") { activity.split().getOrNull(3) == "Credit Union $10" }

        // Edit the added bank: the form comes filled with it.
        activity.splitRows()[3].findViewById<View>(R.id.edit).performClick()
        // The form opens filled with the chosen bank, shown here by its routing number.
        activity.reach(R.id.dataPartnerAddBankFragment, R.id.accountName)
        assertEquals("123456789", activity.findViewById<EditText>(R.id.routingNumber).text.toString())
        activity.findViewById<EditText>(R.id.accountName).setText("Credit Union Two")
        activity.findViewById<View>(R.id.pdsAddBankConfirm).performClick()
        activity.reach(R.id.dataPartnerPDSFragment, R.id.bankInputList)
        waitUntil("edited") { activity.split().size == 4 }
        assertEquals("Credit Union Two $10", activity.split()[3])

        // Remove the savings bank, a second remainder, after the dialog: the split is checked again,
        // the rows below keep their values, and the one that leaves the last place is editable.
        activity.type(1, "")
        // The savings row is now empty, so it and the checking row would both take the remainder,
        // and confirm turns off.
        assertFalse(activity.confirm.isEnabled)
        activity.removeRow(1)
        assertEquals(listOf("Direct deposit $200", "Checking on file", "Credit Union Two $10"), activity.split())
        assertTrue(activity.confirm.isEnabled)
        // After the removal, the field of the last row can still be edited.
        assertTrue(activity.splitRows()[2].findViewById<EditText>(R.id.textInput).isEnabled)

        activity.confirm.tapBeforeAnswer()
        activity.waitFor(R.id.dataPartnerConnectingFragment)
        // Waits until the server has recorded a pay distribution for this account's id.
        waitUntil("submitted") { Stub.server.lastPayDistribution?.get("account")?.asString == account.id }
        // The remainder bank is stored with no value, and amounts are stored with two decimals;
        // comparing as a set leaves the order out.
        assertEquals(
            setOf("Direct deposit amount 200.00", "Checking on file remainder null", "Credit Union Two amount 10.00"),
            account.deposits.map { "${it.getAsJsonObject("bank_account")["bank_name"].asString} ${it["type"].asString} ${it["value"]?.asString}" }.toSet()
        )
        activity.reach(R.id.dataPartnerSuccessFragment, R.id.firstButton)
        val update = activity.findViewById<View>(R.id.firstButton)
        waitUntil("update button") { update.visibility == View.VISIBLE }
        assertEquals(listOf("Update Pay Allocation"), update.shownTexts())
        update.tapBeforeAnswer()
        // The update is posted to the same account, which counts as one update, and the
        // pay-distribution screen opens again.
        waitUntil("update_pd") { account.updates == 1 }
        activity.waitFor(R.id.dataPartnerPDSFragment)
    }
}

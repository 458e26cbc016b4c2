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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class PaySplitTest {
    /** Logs in to acme with a pay-distribution config; the stand-in then offers its split. */
    private fun openSplit(): BelsaroMainActivity {
        val activity = startSdk { payDistributionConfig("payroll-deposit") }.get()
        activity.waitFor(R.id.listFragment)
        val partners = activity.findViewById<RecyclerView>(R.id.listDataPartnersRecyclerView)
        waitUntil("acme and the user") {
            Api.instance.userId != null && activity.viewModel.allowedCountries.value != null &&
                activity.rowsOf(partners).any { "Acme Corp" in it.shownTexts() }
        }
        activity.rowsOf(partners).first { "Acme Corp" in it.shownTexts() }.performClick()
        activity.reach(R.id.dataPartnerLoginFragment, R.id.authFieldList)
        waitUntil("login fields") { activity.findViewById<RecyclerView>(R.id.authFieldList).childCount == 2 }
        val fields = activity.findViewById<RecyclerView>(R.id.authFieldList)
        fields.getChildAt(0).findViewById<EditText>(R.id.textInput).setText("jane")
        fields.getChildAt(1).findViewById<EditText>(R.id.textInput).setText("secret")
        activity.findViewById<View>(R.id.btnConnect).tapBeforeAnswer()
        activity.reach(R.id.dataPartnerPDSFragment, R.id.bankInputList)
        waitUntil("split rows") { activity.split().size == 3 }
        return activity
    }

    private fun BelsaroMainActivity.reach(destination: Int, view: Int) {
        waitFor(destination)
        waitUntil(resources.getResourceEntryName(view)) { findViewById<View>(view) != null }
    }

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

    @Test
    fun theSplitListsTheSuggestedBanksInAmountsThenPercentsAndAnEditedPercentRedistributes() {
        val activity = openSplit()
        assertEquals(listOf("Direct deposit $200", "Savings on file $150", "Checking on file"), activity.split())
        assertTrue(activity.confirm.isEnabled)

        activity.type(2, "100")
        assertEquals("One bank must take the remainder.", activity.message)
        assertFalse(activity.confirm.isEnabled)

        activity.findViewById<View>(R.id.percentButton).performClick()
        waitUntil("percents") { activity.split().getOrNull(0) == "Direct deposit 10%" }
        assertEquals(listOf("Direct deposit 10%", "Savings on file 7.50%", "Checking on file"), activity.split())
        assertTrue(activity.confirm.isEnabled)

        activity.type(0, "40")
        waitUntil("redistributed") { activity.split().getOrNull(2).let { it != null && it != "Checking on file" } }
        assertEquals(listOf("Direct deposit 40%", "Savings on file 30%", "Checking on file 30%"), activity.split())
        assertTrue(activity.confirm.isEnabled)
    }

    @Test
    fun banksAddedEditedAndRemovedAreSentOnConfirmThenUpdateFromSuccessPostsUpdatePd() {
        val activity = openSplit()
        val account = Stub.server.accounts.last { it.user == Api.instance.userId }

        // Add: a routing number of other than nine digits is refused.
        activity.findViewById<View>(R.id.addBankButton).performClick()
        activity.reach(R.id.dataPartnerAddBankFragment, R.id.accountName)
        activity.findViewById<EditText>(R.id.accountName).setText("Credit Union")
        activity.findViewById<EditText>(R.id.routingNumber).setText("12345")
        activity.findViewById<EditText>(R.id.accountNumber).setText("12345678")
        val save = activity.findViewById<View>(R.id.pdsAddBankConfirm)
        save.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.dataPartnerAddBankFragment, activity.destination)
        assertFalse(save.isEnabled)
        activity.findViewById<EditText>(R.id.routingNumber).setText("123456789")
        save.performClick()
        activity.reach(R.id.dataPartnerPDSFragment, R.id.bankInputList)
        waitUntil("added") { activity.split().size == 4 }
        assertEquals("Credit Union $10", activity.split()[3])

        // Edit the added bank: the form comes filled with it.
        activity.splitRows()[3].findViewById<View>(R.id.edit).performClick()
        activity.reach(R.id.dataPartnerAddBankFragment, R.id.accountName)
        assertEquals("123456789", activity.findViewById<EditText>(R.id.routingNumber).text.toString())
        activity.findViewById<EditText>(R.id.accountName).setText("Credit Union Two")
        activity.findViewById<View>(R.id.pdsAddBankConfirm).performClick()
        activity.reach(R.id.dataPartnerPDSFragment, R.id.bankInputList)
        waitUntil("edited") { activity.split().size == 4 }
        assertEquals("Credit Union Two $10", activity.split()[3])

        // Remove the savings bank after the dialog.
        activity.splitRows()[1].findViewById<View>(R.id.remove).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("removed") { activity.split().size == 3 }
        assertEquals(listOf("Direct deposit $200", "Checking on file", "Credit Union Two $10"), activity.split())

        activity.confirm.tapBeforeAnswer()
        activity.waitFor(R.id.dataPartnerConnectingFragment)
        waitUntil("submitted") { Stub.server.lastPayDistribution?.get("account")?.asString == account.id }
        assertEquals(
            setOf("Direct deposit amount 200.00", "Checking on file remainder null", "Credit Union Two amount 10.00"),
            account.deposits.map { "${it.getAsJsonObject("bank_account")["bank_name"].asString} ${it["type"].asString} ${it["value"]?.asString}" }.toSet()
        )
        activity.reach(R.id.dataPartnerSuccessFragment, R.id.firstButton)
        val update = activity.findViewById<View>(R.id.firstButton)
        waitUntil("update button") { update.visibility == View.VISIBLE }
        assertEquals(listOf("Update Pay Allocation"), update.shownTexts())
        update.tapBeforeAnswer()
        waitUntil("update_pd") { account.updates == 1 }
        activity.waitFor(R.id.dataPartnerPDSFragment)
    }
}

/*
 * Tests the split-bank validator and removeAndShift on BankEntry lists built from JSON
 * PayAllocation records. The helper split turns plain value strings into entries, and errorOf runs
 * validate on them and keeps only the error. Each test pins one rule: the remainder count, the
 * first bank in amount mode, the percent total, a lone remainder percent, the precedence of
 * out-of-range values and index shifting on removal.
 */
package com.belsaro

import com.belsaro.api.model.PayAllocation
import com.belsaro.fragments.PDSSplitBanks.DataPartnerSplitBanksFragment.AllocationError
import com.belsaro.fragments.PDSSplitBanks.DataPartnerSplitBanksFragment.BankEntry
import com.belsaro.fragments.PDSSplitBanks.removeAndShift
import com.belsaro.fragments.PDSSplitBanks.validate
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SplitBankValidatorTest {
    /** Bank i at index i with value i of [values]; both ranges are 10..90, or [max] for the percent one. */
    private fun split(vararg values: String, max: String = "90") = values.mapIndexed { i, value ->
        val range = """{"min_value": "10", "max_value": "90"}"""
        // Gson builds each PayAllocation from a JSON text, so entry i carries the id a<i> and a
        // bank_account whose name matches its bankName.
        BankEntry("Bank $i", value, i, Gson().fromJson("""{"id": "a$i", "bank_account": {"bank_name": "Bank $i"},
            "amount_allocation": $range, "percent_allocation": {"min_value": "10", "max_value": "$max"}}""", PayAllocation::class.java))
    }

    /**
     * The max argument is passed through to split so that percent tests can raise the upper bound
     * of the percent range.
     */
    private fun errorOf(isAmount: Boolean, vararg values: String, max: String = "90") = validate(isAmount, split(*values, max = max)).error

    @Test
    fun amountsNeedExactlyOneRemainderWhichABlankValueAlsoTakes() {
        assertEquals(AllocationError.NO_REMAINDER, errorOf(true, "20", "30"))
        // The third value is blank, and the test expects it to count as a remainder, so this list
        // holds two remainders.
        assertEquals(AllocationError.MORE_THAN_ONE_REMAINDER, errorOf(true, "20", "remainder", " "))
    }

    @Test
    fun inAmountsTheFirstBankCannotTakeTheRemainder() {
        assertEquals(AllocationError.FIRST_BANK_REMAINDER, errorOf(true, "remainder", "20"))
    }

    @Test
    fun percentsWithoutARemainderMustAddUpTo100() {
        assertEquals(AllocationError.PERCENT_DO_NOT_ADD_UP, errorOf(false, "40", "50"))
        assertTrue(validate(false, split("40", "60")).valid)
        // A remainder lifts the 100 rule: "remainder" plus 40 is expected to be valid.
        assertTrue(validate(false, split("remainder", "40")).valid)
    }

    @Test
    fun aLoneRemainderPercentNeedsAMaximumOf100() {
        assertEquals(AllocationError.PERCENT_REMAINDER_NOT_100, errorOf(false, "remainder"))
        assertTrue(validate(false, split("remainder", max = "100")).valid)
    }

    @Test
    fun aValueOutOfItsRangeNamesTheBankAndBoundsAndOutranksOtherErrors() {
        val low = validate(true, split("5", "remainder"))
        assertEquals(listOf(false, AllocationError.VALUE_INCORRECT, "Bank 0", "10", "90"),
            listOf(low.valid, low.error, low.bankName, low.minValue, low.maxValue))
        // The second split with its first entry dropped leaves Bank 1 at 50 with a percent max of
        // 100, so Bank 0 at 5 is the only value out of range and must be the one named.
        val named = validate(false, split("5") + split("", "50", max = "100").drop(1))
        assertEquals(listOf("Bank 0", "10", "90"), listOf(named.bankName, named.minValue, named.maxValue))
        // With 95 above 90 and no remainder, VALUE_INCORRECT is expected rather than NO_REMAINDER.
        assertEquals(AllocationError.VALUE_INCORRECT, errorOf(true, "20", "95"))
        assertEquals(AllocationError.VALUE_INCORRECT, errorOf(false, "5", "95"))
        // Zero is expected to pass in amount mode even though the minimum is 10.
        assertTrue(validate(true, split("0", "remainder")).valid)
    }

    @Test
    fun removingABankLowersTheIndexesAfterIt() {
        val banks = removeAndShift(1, split("20", "30", "remainder").toMutableList())
        // Removing index 1 from indexes 0, 1 and 2 drops Bank 1, and Bank 2's index falls from 2
        // to 1.
        assertEquals(listOf("Bank 0" to 0, "Bank 2" to 1), banks.map { it.bankName to it.index })
    }
}

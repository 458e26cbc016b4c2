/*
 * One existing pay allocation: a bank account plus an amount range and a percent range, and either
 * range may be null.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

class PayAllocation(
        @SerializedName("id") val id: String,
        @SerializedName("bank_account") val bankAccount: BankAccount,
        @SerializedName("amount_allocation") val amountAllocation: AmountRange?
) {
    @SerializedName("percent_allocation") val percentAllocation: AmountRange? = null
}

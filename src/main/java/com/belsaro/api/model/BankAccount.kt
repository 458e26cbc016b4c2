/*
 * Bank account details read from or written to JSON; PayAllocation and AllocationRequest both
 * embed this type.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

class BankAccount(
        @SerializedName("bank_name") val bankName: String,
        @SerializedName("routing_number") val routingNumber: String,
        @SerializedName("account_number") val accountNumber: String,
        @SerializedName("account_type") val accountType: String,
        @SerializedName("is_new_bank") val isNewBank: Boolean?
)

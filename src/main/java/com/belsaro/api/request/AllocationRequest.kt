/*
 * One allocation to send: id, bank account, type and value, which Gson serializes from the private
 * fields.
 */
package com.belsaro.api.request

import com.belsaro.api.model.BankAccount
import com.google.gson.annotations.SerializedName

class AllocationRequest(
        @SerializedName("id") private val id: String,
        @SerializedName("bank_account") private val bankAccount: BankAccount,
        @SerializedName("type") private val type: String,
        @SerializedName("value") private val value: String
)

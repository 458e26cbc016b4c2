/*
 * Wraps the results array of accounts; results stays null when that key is missing.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

class AccountList {
    @SerializedName("results") var results: MutableList<Account>? = null
}

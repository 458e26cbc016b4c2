/*
 * Maps the account status strings in JSON onto enum constants through each constant's
 * SerializedName.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads and writes the SerializedName value, not the constant name. A status string not
 * listed here decodes to null rather than failing.
 */
enum class AccountStatus (private val string: String) {
    @SerializedName("error") ERROR("error"),
    @SerializedName("awaiting_mfa") AWAITING_MFA("awaiting_mfa"),
    @SerializedName("submitting_mfa") SUBMITTING_MFA("submitting_mfa"),
    @SerializedName("extracting_data") EXTRACTING_DATA("extracting_data"),
    @SerializedName("done") DONE("done"),
    @SerializedName("pending") PENDING("pending"),
    @SerializedName("authenticating") AUTHENTICATING("authenticating"),
    @SerializedName("created") CREATED("created"),
    @SerializedName("duplicate") DUPLICATE("duplicate"),
    @SerializedName("requires_info") REQUIRES_INFO("requires_info")
}

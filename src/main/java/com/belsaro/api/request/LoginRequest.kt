/*
 * Login body made of the user, credential key-value pairs, the data partner and the requested
 * permission names. pay_distribution_config is nullable, and by default Gson leaves null fields
 * out of its output.
 */
package com.belsaro.api.request

import com.google.gson.annotations.SerializedName

class LoginRequest(
        @SerializedName("user") private val user: String,
        @SerializedName("credentials") private val credentials: Map<String, String>,
        @SerializedName("data_partner") private val dataPartner: String,
        @SerializedName("permissions") private val permissions: Array<String>,
        @SerializedName("pay_distribution_config") private val payDistributionConfig: String?
)

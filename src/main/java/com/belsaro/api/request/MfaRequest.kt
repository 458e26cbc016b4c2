/*
 * Body that sends a token together with its mfa type.
 */
package com.belsaro.api.request

import com.google.gson.annotations.SerializedName

class MfaRequest(
        @SerializedName("token") private val token: String,
        @SerializedName("mfa_type") private val mfaType: String
)

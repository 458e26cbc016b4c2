/*
 * A single code value from a response body, null when the key is absent.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

class CodeResponse {
    @SerializedName("code") var code: String? = null
}

/*
 * Progress of one extraction: an ItemStatus plus an error code string, both nullable.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

class ExtractionStatus {
    @SerializedName("status") var status: ItemStatus? = null
    @SerializedName("error_code") var errorCode: String? = null
}

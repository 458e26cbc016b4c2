/*
 * An amount and its min and max bounds, all strings and each nullable.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

class AmountRange(
        @SerializedName("value") val value: String?,
        @SerializedName("min_value") val minValue: String?,
        @SerializedName("max_value") val maxValue: String?
)

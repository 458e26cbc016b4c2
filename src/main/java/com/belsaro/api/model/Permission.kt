/*
 * One permission entry with display texts and an order. The order reads 0 when missing, while the
 * lateinit fields throw if they are read unset.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

class Permission {
    @SerializedName("type") lateinit var type: String
    @SerializedName("displayName") lateinit var displayName: String
    @SerializedName("label") lateinit var label: String
    @SerializedName("order") var order: Int = 0
}

package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

enum class ItemStatus (private val string: String) {
    @SerializedName("awaiting_confirmation") AWAITING_CONFIRMATION("awaiting_confirmation"),
    @SerializedName("updating") UPDATING("updating"),
    @SerializedName("scanning") SCANNING("scanning"),
    @SerializedName("awaiting_connection") AWAITING_CONNECTION("awaiting_connection"),
    @SerializedName("error") ERROR("error"),
    @SerializedName("success") SUCCESS("success"),
    @SerializedName("update_scheduled") UPDATE_SCHEDULED("update_scheduled"),
    @SerializedName("idle") IDLE("idle")
}

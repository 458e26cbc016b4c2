/*
 * Maps item status strings from JSON, such as the status inside ExtractionStatus, onto sixteen
 * constants.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches each constant's SerializedName value, so the JSON spelling is lowercase with
 * underscores; for example, awaiting_connection decodes to AWAITING_CONNECTION. A string not
 * listed here decodes to null, so a status read through this type can be null.
 */
enum class ItemStatus (private val string: String) {
    @SerializedName("awaiting_confirmation") AWAITING_CONFIRMATION("awaiting_confirmation"),
    @SerializedName("updating") UPDATING("updating"),
    @SerializedName("scanning") SCANNING("scanning"),
    @SerializedName("awaiting_connection") AWAITING_CONNECTION("awaiting_connection"),
    @SerializedName("error") ERROR("error"),
    @SerializedName("success") SUCCESS("success"),
    @SerializedName("update_scheduled") UPDATE_SCHEDULED("update_scheduled"),
    @SerializedName("idle") IDLE("idle"),
    @SerializedName("ready") READY("ready"),
    @SerializedName("installing") INSTALLING("installing"),
    @SerializedName("syncing") SYNCING("syncing"),
    @SerializedName("reconnecting") RECONNECTING("reconnecting"),
    @SerializedName("login_error") LOGIN_ERROR("login_error"),
    @SerializedName("complete") COMPLETE("complete"),
    @SerializedName("available") AVAILABLE("available"),
    @SerializedName("poor_connection") POOR_CONNECTION("poor_connection")
}

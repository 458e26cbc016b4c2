package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

/**
 * The detail of a done or extracting account's status; the partner list opens the screen that it
 * names.
 */
enum class AccountStatusDetail {
    @SerializedName("item_signin_pds_reader") ITEM_SIGNIN_PDS_READER,
    @SerializedName("item_signin_pds_writer_system") ITEM_SIGNIN_PDS_WRITER_SYSTEM,
    @SerializedName("item_data_system") ITEM_DATA_SYSTEM,
    @SerializedName("item_signin_reconnect") ITEM_SIGNIN_RECONNECT,
    @SerializedName("item_data_reader") ITEM_DATA_READER,
    @SerializedName("item_unavailable_system") ITEM_UNAVAILABLE_SYSTEM
}

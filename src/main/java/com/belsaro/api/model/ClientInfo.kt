/*
 * Client identity and granted permission names; each lateinit field throws if it is read before
 * Gson has set it.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

class ClientInfo {
    @SerializedName("client") lateinit var client: String
    @SerializedName("company_name") lateinit var companyName: String
    @SerializedName("permissions") lateinit var permissions: Array<String>
}

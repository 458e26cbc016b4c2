/*
 * Request body that pairs an action name with a payload carrying only the client string.
 */
package com.belsaro.api.request

import com.google.gson.annotations.SerializedName

class ActionRequest(
        @SerializedName("action") private val action: String,
        @SerializedName("payload") private val payload: ClientPayload
) {
    class ClientPayload(@SerializedName("client") private val client: String)
}

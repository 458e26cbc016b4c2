/*
 * Wraps a token result; Gson maps JSON key "user" onto worker.
 */
package com.belsaro.api.responses

import com.google.gson.annotations.SerializedName

class TokenResponse(val result: TokenResult) {
    class TokenResult(var token: String?, @SerializedName("user") var worker: String?) {
        override fun toString(): String {
            return "TokenResponse(token=$token"
        }

        /**
         * Rebuilt on every read; a null token gives "Bearer null".
         */
        val authorizationHeader: String? get() {
            return "Bearer $token"
        }
    }
}

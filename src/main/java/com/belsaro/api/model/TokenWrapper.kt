/*
 * Unwraps the result object of a token response into a token and a user.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

class TokenWrapper(@SerializedName("result") val result: TokenResponse) {
    class TokenResponse(
            @SerializedName("token") var token: String?,
            @SerializedName("user") var user: String?
    ) {
        override fun toString(): String {
            return "TokenResponse(token=$token"
        }

        /**
         * Builds the header value by putting Bearer and a space before the token; a null token
         * becomes the text null.
         */
        fun bearerHeader(): String? {
            return "Bearer $token"
        }
    }
}

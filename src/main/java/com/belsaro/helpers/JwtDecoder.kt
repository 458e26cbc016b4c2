package com.belsaro.helpers

import android.util.Base64
import java.io.UnsupportedEncodingException

object JwtDecoder {
    fun decodeJwtPayload(JWTEncoded: String): String {
        return try {
            // Split the encoded JWT string and return the 2nd element, containing the payload
            val split = JWTEncoded.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // URL_SAFE matches the base64url alphabet used in JWT segments.
            val body = Base64.decode(split[1], Base64.URL_SAFE)

            String(body, Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            ""
        }
    }
}

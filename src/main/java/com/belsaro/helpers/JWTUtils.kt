/*
 * Splits a JWT on its dots and Base64-decodes the second segment, its payload, into a string using
 * URL-safe decoding.
 */
package com.belsaro.helpers

import android.util.Base64
import java.io.UnsupportedEncodingException

/**
 *  Decodes the payload part of a JWT
 */

object JWTUtils {
    @Throws(Exception::class)
    fun decoded(JWTEncoded: String): String {
        var result = ""
        try {
            // With no dot there is only one part, so parts[1] throws an index exception, which the
            // catch below does not cover.
            val parts: Array<String> = JWTEncoded.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            result = getJson(parts[1])
        } catch (e: UnsupportedEncodingException) {
        }
        return result
    }

    @Throws(UnsupportedEncodingException::class)
    private fun getJson(strEncoded: String): String {
        val decodedBytes: ByteArray = Base64.decode(strEncoded, Base64.URL_SAFE)
        return String(decodedBytes)
    }
}

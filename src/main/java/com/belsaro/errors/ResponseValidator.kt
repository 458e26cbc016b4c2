/*
 * Turns a Retrofit response into exceptions. It parses the error body with Gson into
 * BasicErrorResponse and picks an exception from its code and the HTTP status.
 */
package com.belsaro.errors

import com.belsaro.api.responses.BasicErrorResponse
import com.google.gson.Gson
import retrofit2.Response

object ResponseValidator {

    // Throws on an invalid-token error body, on 401, and on any status other than 200, 201 or 204.
    @JvmStatic
    fun <T> checkResponse(response: Response<T>?) {
        val errorBody = response?.errorBody()?.string()
        // For a successful response the error body is null, and Gson returns null for null input,
        // so error and code stay null.
        val error = Gson().fromJson(errorBody, BasicErrorResponse::class.java)
        val code = error?.code
        // A null response has no status, so it reaches the else branch with null details.
        when {
            code == "token_not_valid" -> throw TokenInvalidException()
            response?.code() == 401 -> throw UnauthorizedException()
            response?.code() == 200 -> {}
            response?.code() == 201 -> {}
            response?.code() == 204 -> {}
            else -> throw UnexpectedStatusException(error?.details)
        }
    }
}

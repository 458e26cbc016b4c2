package com.belsaro.exceptions

import com.belsaro.api.responses.BasicErrorResponse
import com.google.gson.Gson
import retrofit2.Response

/**
 * Seeks for certains keys in responses from the server that makes recognize the exception.
 */
object ExceptionRecognizer {
    fun <T> recognize(response: Response<T>?) {
        val gson = Gson()
        // The error body is inspected before the status code, so a "token_not_valid" code throws
        // TokenExpireException even on a 401.
        val errorModel: BasicErrorResponse? = gson.fromJson(response?.errorBody()?.string(), BasicErrorResponse::class.java)
        when (errorModel?.code) {
            "token_not_valid" -> throw TokenExpireException()
        }
        when (response?.code()) {
            401 -> throw NotAuthorizedException()
            200, 201 -> return
            else -> throw UnknownException()
        }
    }
}

/*
 * Error body with an optional code and optional details text.
 */
package com.belsaro.api.responses

class BasicErrorResponse(
    val code: String?,
    val details: String?
)

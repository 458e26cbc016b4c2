package com.belsaro.errors

/**
 * Raised by ResponseValidator on any status other than 200, 201, 204 or 401; its message is the
 * error body's details, null when the body has none.
 */
class UnexpectedStatusException(message: String?) : Exception(message)

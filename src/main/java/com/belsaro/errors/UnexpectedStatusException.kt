package com.belsaro.errors

/**
 * Raised by ResponseValidator on any status other than 200, 201, 204 or 401.
 */
class UnexpectedStatusException : Exception()

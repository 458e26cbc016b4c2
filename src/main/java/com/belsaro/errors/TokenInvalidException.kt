package com.belsaro.errors

/**
 * Raised by ResponseValidator when the error body carries the code token_not_valid.
 */
class TokenInvalidException : Exception()

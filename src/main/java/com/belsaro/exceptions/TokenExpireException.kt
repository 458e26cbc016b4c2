package com.belsaro.exceptions

/**
 * Token is expired (it needs refresh)
 */
class TokenExpireException : Exception()

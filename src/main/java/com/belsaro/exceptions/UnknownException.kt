package com.belsaro.exceptions

/**
 * Exception that comes from an unexpected exception in the server side
 */
class UnknownException : Exception()

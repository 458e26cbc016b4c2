package com.belsaro.exceptions

/**
 * Not authorized exception
 */
class NotAuthorizedException : Exception()

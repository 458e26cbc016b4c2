package com.belsaro.api.model

/**
 * A failed account request as the login screen shows it; message may be null.
 */
class ResponseError(val message: String?)

package com.belsaro.exceptions

/**
 * Exception that is thrown to let the app show a specific warning to the end user.
 * These are specific to the general behavior of the SDK,
 * and not an error that the developer can control.
 */
class WarningException(val errorMessageId: Int) : Exception()

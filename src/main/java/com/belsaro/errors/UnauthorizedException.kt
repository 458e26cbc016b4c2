/*
 * Signals an HTTP 401 response, thrown by ResponseValidator.
 */
package com.belsaro.errors

class UnauthorizedException : Exception()

/*
 * Same action-plus-payload shape as TokenRequest, but the payload carries token.
 */
package com.belsaro.api.requests

class TwoFactorRequest(val action: String, val payload: Payload) {
    class Payload(val token: String)
}

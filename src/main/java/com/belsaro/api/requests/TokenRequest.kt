/*
 * Request body pairing an action string with a payload that carries client.
 */
package com.belsaro.api.requests

class TokenRequest(val action: String, val payload: Payload) {
    class Payload(val client: String)
}

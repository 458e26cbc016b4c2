/*
 * Response carrying only a non-null client string.
 */
package com.belsaro.api.responses

class PluginResponse(val client: String)

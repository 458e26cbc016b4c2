/*
 * Body that wraps a single string under the value key.
 */
package com.belsaro.api.request

import com.google.gson.annotations.SerializedName

class ValueRequest(@SerializedName("value") private val value: String)

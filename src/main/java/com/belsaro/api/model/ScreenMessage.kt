/*
 * Text for a screen. message and screen are required lateinit fields, while messageNoPassword and
 * buttonText may be null.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

class ScreenMessage {
    @SerializedName("message") lateinit var message: String
    @SerializedName("messageNoPassword") var messageNoPassword: String? = null
    @SerializedName("screen") lateinit var screen: String
    @SerializedName("buttonText") var buttonText: String? = null
}

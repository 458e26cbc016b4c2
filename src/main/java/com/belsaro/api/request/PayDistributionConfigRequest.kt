/*
 * Body that carries only a pay distribution config string.
 */
package com.belsaro.api.request

import com.google.gson.annotations.SerializedName

class PayDistributionConfigRequest(
        @SerializedName("pay_distribution_config") private val payDistributionConfig: String
)

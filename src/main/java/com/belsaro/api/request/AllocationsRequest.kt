/*
 * Body that sends a pay distribution config string together with an array of AllocationRequest
 * entries.
 */
package com.belsaro.api.request

import com.google.gson.annotations.SerializedName

class AllocationsRequest(
        @SerializedName("pay_distribution_config") private val payDistributionConfig: String,
        @SerializedName("allocations") private val allocations: Array<AllocationRequest>
)

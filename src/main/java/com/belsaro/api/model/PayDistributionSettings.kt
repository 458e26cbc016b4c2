/*
 * Limits and current allocations for pay distribution, as suggested on Account. Every field is
 * nullable and stays null when its key is absent from the JSON.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

class PayDistributionSettings {
    @SerializedName("allow_add_allocation") var allowAddAllocation: Boolean? = null
    @SerializedName("default_allocation_type") var defaultAllocationType: String? = null
    @SerializedName("max_allocations") var maxAllocations: Int? = null
    @SerializedName("max_new_amount") var maxNewAmount: String? = null
    @SerializedName("min_new_amount") var minNewAmount: String? = null
    @SerializedName("allocations") var allocations: Array<PayAllocation>? = null
}

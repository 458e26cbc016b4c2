/*
 * Carries one split validation outcome: error kind plus offending bank and bounds.
 */
package com.belsaro.fragments.PDSSplitBanks

class SplitValidationResult(
    val valid: Boolean,
    var error: DataPartnerSplitBanksFragment.AllocationError?,
    val bankName: String?,
    val minValue: String?,
    val maxValue: String?
)

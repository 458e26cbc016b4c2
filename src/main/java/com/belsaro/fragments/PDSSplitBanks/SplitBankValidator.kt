package com.belsaro.fragments.PDSSplitBanks

/**
 * Validates the allocation of money across banks.
 *
 * @param isAmount True if allocation is based on amounts, false if based on percentages.
 * @param bankValueList List of bank entries to validate.
 * @return SplitValidationResult containing validation outcome and error details if any.
 */
fun validate(isAmount: Boolean, bankValueList: List<DataPartnerSplitBanksFragment.BankEntry>): SplitValidationResult {
    var isValid = true
    var allocationError: DataPartnerSplitBanksFragment.AllocationError? = null
    var firstBankIsRemainder = 0
    var firstPercentMaxNot100 = 0
    var numberOfRemainder = 0
    var allocationPresent = 0
    var percent: Float = 0.0f
    var valueIncorrect = false
    var bankName: String? = null
    var minValue: String? = null
    var maxValue: String? = null

    // Entries with a null allocation are skipped and count toward nothing.
    for (bankValue in bankValueList) {
        if (bankValue.allocation != null) {
            allocationPresent += 1

            // The value "remainder" or a blank value marks the bank as taking the remainder.
            if (bankValue.value == "remainder" || bankValue.value.isBlank()) {
                numberOfRemainder += 1

                if (bankValue.index == 0) {
                    if (isAmount) {
                        firstBankIsRemainder = 1
                    } else {
                        val percentMax = bankValue.allocation.percentAllocation?.maxValue
                        // A null percentMax counts as allowing 100.
                        firstPercentMaxNot100 = if (percentMax?.contains("100") == false) {
                            1
                        } else {
                            0
                        }
                    }
                }
            } else {
                // A value that is not numeric throws NumberFormatException.
                percent += bankValue.value.toFloat()

                if (isAmount) {
                    val minval = bankValue.allocation.amountAllocation?.minValue
                    val maxval = bankValue.allocation.amountAllocation?.maxValue

                    // An amount of 0 is exempt from the minimum, so with minimum "10" the value
                    // "0" passes and "5" fails.
                    if (!minval.isNullOrBlank() && bankValue.value.toFloat() < minval.toFloat() && bankValue.value.toFloat() != 0.0f) {
                        valueIncorrect = true
                        bankName = bankValue.bankName
                    }

                    if (!maxval.isNullOrBlank() && bankValue.value.toFloat() > maxval.toFloat()) {
                        valueIncorrect = true
                        bankName = bankValue.bankName
                    }

                    // The bounds are those of the bank that the error names.
                    if (valueIncorrect && bankName == bankValue.bankName) {
                        // A missing bound becomes the text "null".
                        minValue = minval.toString()
                        maxValue = maxval.toString()
                    }
                } else {
                    val minval = bankValue.allocation.percentAllocation?.minValue
                    val maxval = bankValue.allocation.percentAllocation?.maxValue

                    if (!minval.isNullOrBlank() && bankValue.value.toFloat() < minval.toFloat()) {
                        valueIncorrect = true
                        bankName = bankValue.bankName
                    }

                    if (!maxval.isNullOrBlank() && bankValue.value.toFloat() > maxval.toFloat()) {
                        valueIncorrect = true
                        bankName = bankValue.bankName
                    }

                    if (valueIncorrect && bankName == bankValue.bankName) {
                        minValue = minval.toString()
                        maxValue = maxval.toString()
                    }
                }
            }
        }
    }

    // Each later check overwrites allocationError, so VALUE_INCORRECT wins over all others.
    if (numberOfRemainder == 1 && allocationPresent == 1 && !isAmount && firstPercentMaxNot100 != 0) {
        allocationError = DataPartnerSplitBanksFragment.AllocationError.PERCENT_REMAINDER_NOT_100
        isValid = false
    }

    if (firstBankIsRemainder != 0) {
        allocationError = DataPartnerSplitBanksFragment.AllocationError.FIRST_BANK_REMAINDER
        isValid = false
    }

    // With exactly one remainder, any percent total passes. Otherwise "50" and "50" make 100 and
    // pass. An empty list fails here, or on NO_REMAINDER for amounts. The total is compared in
    // hundredths, so float rounding of values such as 33.3 does not fail a total of 100.
    if (Math.round(percent * 100) != 10000 && !isAmount) {
        if (numberOfRemainder != 1) {
            allocationError = DataPartnerSplitBanksFragment.AllocationError.PERCENT_DO_NOT_ADD_UP
            isValid = false
        }
    }

    if (numberOfRemainder == 0 && isAmount) {
        allocationError = DataPartnerSplitBanksFragment.AllocationError.NO_REMAINDER
        isValid = false
    }

    if (numberOfRemainder > 1) {
        allocationError = DataPartnerSplitBanksFragment.AllocationError.MORE_THAN_ONE_REMAINDER
        isValid = false
    }

    if (valueIncorrect) {
        allocationError = DataPartnerSplitBanksFragment.AllocationError.VALUE_INCORRECT
        isValid = false
    }

    if (isValid) {
        allocationError = null
    }

    return SplitValidationResult(
        isValid,
        allocationError,
        bankName,
        minValue,
        maxValue
    )
}

/**
 * Removes a bank entry at the specified index and shifts indexes for subsequent entries.
 *
 * @param index The index of the bank entry to remove.
 * @param bankValueList List of bank entries to modify.
 * @return Updated list of bank entries with indexes shifted.
 */
fun removeAndShift(index: Int, bankValueList: MutableList<DataPartnerSplitBanksFragment.BankEntry>): MutableList<DataPartnerSplitBanksFragment.BankEntry> {
    // If no entry has this index, nothing is removed, but indexes at or above it are still
    // lowered.
    val itemToRemove = bankValueList.firstOrNull { it.index == index }
    bankValueList.remove(itemToRemove)

    // Update the indexes of subsequent items
    return shiftIndexesFrom(index, bankValueList)
}

/**
 * Shifts indexes of bank entries starting from the specified index.
 *
 * @param index The starting index to shift from.
 * @param list List of bank entries to shift.
 * @return Updated list of bank entries with shifted indexes.
 */
private fun shiftIndexesFrom(index: Int, list: MutableList<DataPartnerSplitBanksFragment.BankEntry>): MutableList<DataPartnerSplitBanksFragment.BankEntry> {
    // Changes the given list in place and returns it. For indexes 0, 1, 2 with 1 removed, the
    // result is 0, 1.
    for (i in list.indices) {
        if (list[i].index >= index) {
            list[i].index -= 1
        }
    }

    return list
}

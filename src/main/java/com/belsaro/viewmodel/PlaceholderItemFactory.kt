package com.belsaro.viewmodel

import com.belsaro.adapters.PartnersAdapter
import com.belsaro.api.model.InstitutionList

object PlaceholderItemFactory {
    /**
     * The placeholder is the feedback row, with a blank institution; it shows the amount text when
     * an account is selected.
     */
    fun createPlaceholder(withAmount: Boolean): PartnersAdapter.PartnerItem {
        return PartnersAdapter.PartnerItem(
            accountId = null,
            status = null,
            statusMessage = null,
            dataPartner = InstitutionList.Institution("", "", "", "", "", "", mutableMapOf()),
            needsFeedback = true,
            noAmount = !withAmount,
            subStatus = null,
            errorNote = null
        )
    }
}

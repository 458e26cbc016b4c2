package com.belsaro.viewmodel

import com.belsaro.adapters.PartnersAdapter
import com.belsaro.api.model.InstitutionList

object PlaceholderItemFactory {
    /**
     * The placeholder row has a blank institution; showAmount is set when an account is selected.
     */
    fun createPlaceholder(withAmount: Boolean): PartnersAdapter.PartnerItem {
        return PartnersAdapter.PartnerItem(
            dataPartner = InstitutionList.Institution("", "", "", "", "", "", emptyMap()),
            status = true,
            showAmount = withAmount
        )
    }
}

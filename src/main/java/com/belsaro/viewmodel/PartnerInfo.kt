package com.belsaro.viewmodel

import com.belsaro.api.model.AccountStatus
import com.belsaro.api.model.InstitutionList
import com.belsaro.api.model.ItemStatus

/**
 * Only partnerType is required; every other field may be null.
 */
class PartnerInfo(
    var partnerType: InstitutionList.Institution,
    var status: AccountStatus?,
    var statusMessage: String?,
    var accountId: String?,
    var subStatus: ItemStatus?,
    var errorNote: String?
)

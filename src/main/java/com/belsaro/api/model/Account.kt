/*
 * Holds one account as Gson reads it from JSON. Each field is filled from the key in its
 * SerializedName and stays null when that key is absent, and status and pay_distribution are
 * decoded through their own types.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

class Account {
    @SerializedName("id") @JvmField var id: String? = null
    @SerializedName("user") var user: String? = null
    @SerializedName("data_partner") var dataPartner: String? = null
    @SerializedName("status") var status: AccountStatus? = null
    @SerializedName("status_detail") var statusDetail: AccountStatusDetail? = null
    @SerializedName("error_code") var errorCode: String? = null
    @SerializedName("mfa_type") var mfaType: String? = null
    @SerializedName("mfa_message") var mfaMessage: String? = null
    @SerializedName("pay_distribution") @JvmField var payDistribution: ExtractionStatus? = null
    @SerializedName("suggested_pay_distribution") var suggestedPayDistribution: PayDistributionSettings? = null
}

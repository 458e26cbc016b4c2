/*
 * Decodes a JSON list of institutions into nested classes, each institution with its login
 * requirements, feature flags and item settings. Gson walks results into Institution, then
 * auth_requirements into AuthField entries keyed by string, then each field's values into
 * AuthValue entries.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

class InstitutionList {
    @SerializedName("results") var results: MutableList<Institution>? = null

    /**
     * Gson fills both the constructor parameters and the body properties from JSON, because it
     * sets fields directly instead of calling this constructor.
     */
    class Institution(
            @SerializedName("id") val id: String,
            @SerializedName("name") val name: String,
            @SerializedName("long_name") val longName: String?,
            @SerializedName("type") val type: String?,
            @SerializedName("category") val category: String,
            @SerializedName("integration") val integration: String?,
            @SerializedName("auth_requirements") val authRequirements: MutableMap<String?, AuthField>
    ) {
        /**
         * When a key is absent, these flags read false and the objects below read null.
         */
        @SerializedName("is_item_list") val isItemList: Boolean = false
        @SerializedName("is_disabled") var isDisabled: Boolean = false
        @SerializedName("login_url") var loginUrl: String? = null
        @SerializedName("items") val items: Items? = null
        @SerializedName("features") val features: Features? = null

        class Items {
            @SerializedName("integration") var integration: String? = null
        }
        class Features {
            /**
             * The path features.pay_distribution_write.supported tells whether writing pay
             * distribution is supported; any level may be null.
             */
            @SerializedName("pay_distribution_write") var payDistributionWrite: WriteSupport? = null
        }
        class WriteSupport {
            @SerializedName("supported") var supported: Boolean? = null
        }
        /**
         * One entry of auth_requirements; show_when maps string keys to lists of strings, and
         * values maps string keys to AuthValue choices.
         */
        data class AuthField(
                @SerializedName("type") var type: String,
                @SerializedName("label") var label: String,
                @SerializedName("order") var order: Int,
                @SerializedName("values") var values: MutableMap<String?, AuthValue>?,
                @SerializedName("show_when") var showWhen: Map<String?, List<String?>?>?,
                @SerializedName("item_type") var itemType: String
        )
        class AuthValue {
            @SerializedName("value") lateinit var value: String
            @SerializedName("order") var order: Int = 0
            @SerializedName("image") lateinit var image: String
        }
    }
}

package com.belsaro.api.responses

/**
 * Results is a var, so the list can be replaced after parsing.
 */
class ListResponse(val count: Int, val next: String?, val previous: String?, var results : List<DataProvider>?) {

    // type [String] -- Type of account
    // id [String] -- Const id associated with the Data Provider 
    // name [String] -- Company Name 
    // created_by [String] -- Clients unique ID associated with this item
    // created_at, updated_at, deleted_at [DateTime] -- Timestamps when the event was created, last updated, or deleted
    // The following objects contain Data Provider specific details

    /**
     * Status, error_code and accountId are vars and can be set after parsing; id and name are
     * the only non-null fields.
     */
    class DataProvider(
        val id: String,
        val created_by: String?,
        val created_at: String?,
        val updated_at: String?,
        val deleted_at: String?,
        val name: String,
        val type: String?,
        val has_two_fa: Boolean?,
        val configuration: ProviderConfiguration?,
        var status: String?,
        var error_code: String?,
        var accountId: String?) {

        class ProviderConfiguration(val logo_url: String?,
                                    val password: Password?, 
                                    val username: UserName?) {
            /**
             * Type and label are non-null once a Password or UserName exists, but configuration
             * and its entries may be absent.
             */
            class Password(val type: String, val label: String)
            class UserName(val type : String, val label: String)
        }
    }

}

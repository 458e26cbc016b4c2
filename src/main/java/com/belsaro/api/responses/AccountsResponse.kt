/*
 * Page of accounts with a count, nullable next and previous strings, and entries. The entries
 * mirror AccountResponse, except that income is declared non-null.
 */
package com.belsaro.api.responses

/**
 * results may be null, so callers should treat it like an empty page.
 */
class AccountsResponse(val count: Int, val next: String?, val previous: String?, val results: List<Accounts>?) {

    /**
     * Account object as returned by the API.
     */
    class Accounts(
        val id: String?,
        val client: String?,
        val created_by: String?,
        val worker: String?,
        val created_at: String?,
        val updated_at: String?,
        val deleted_at: String?,
        val income: Income,
        val rating: Double?,
        val status: String?,
        val error_code: String?,
        val data_partner: String?) {

        class Income(
            val total: Double?,
            val currency: String?,
            val weekly_avg: Double?
        )
    }
}

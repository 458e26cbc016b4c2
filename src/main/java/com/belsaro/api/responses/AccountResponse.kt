/*
 * Holds one account parsed from JSON. Every property, the nested income included, is nullable, so
 * callers must null-check each value.
 */
package com.belsaro.api.responses

/**
 * Account object as returned by the API.
 */
class AccountResponse (
    val id: String?,
    val client: String?,
    val created_by: String?,
    val worker: String?,
    val created_at: String?,
    val updated_at: String?,
    val deleted_at: String?,
    val income: Income?,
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

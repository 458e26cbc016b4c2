/*
 * Checks how ErrorMessages fills a server message template. Each $-placeholder becomes the
 * partner's name, a field label or the client name, taken from an Institution that Gson parses out
 * of JSON.
 */
package com.belsaro

import com.belsaro.api.model.InstitutionList.Institution
import com.belsaro.api.model.ScreenMessage
import com.belsaro.helpers.ErrorMessages
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class ErrorMessagesTest {
    private val gson = Gson()

    private fun partner(fields: String) =
        gson.fromJson("""{"id": "acme", "name": "acme", "auth_requirements": {$fields}}""", Institution::class.java)

    private fun error(json: String) = gson.fromJson(json, ScreenMessage::class.java)

    /**
     * ${'$'} puts a literal dollar sign into the raw string, so the template holds $partner,
     * $username, $password and $company.
     */
    private val refused = error("""{"message": "${'$'}partner did not accept your ${'$'}username or ${'$'}password for ${'$'}company.",
        "messageNoPassword": "${'$'}partner did not accept your ${'$'}username.", "screen": "error"}""")

    @Test
    fun placeholdersTakeTheNamesAndTheLowercasedLabelsAndTheMessageStartsWithACapital() {
        val acme = partner(""""username": {"label": "User ID"}, "password": {"label": "PIN"}""")
        // Traced: $partner "acme" opens the message and so becomes "Acme", the labels User ID and
        // PIN are lowercased, and $company is the client name passed in.
        assertEquals("Acme did not accept your user id or pin for Demo Lending.",
            ErrorMessages.buildErrorMessage(refused, "Demo Lending", acme))
    }

    @Test
    fun withoutAPasswordFieldTheNoPasswordTextIsUsedWhenGivenAndAMissingLabelIsEmpty() {
        val acme = partner(""""username": {"label": "Email"}""")
        assertEquals("Acme did not accept your email.", ErrorMessages.buildErrorMessage(refused, "Demo Lending", acme))
        // With no password field, $password is filled with nothing, which leaves two spaces. The
        // leading "your" is capitalized.
        assertEquals("Your  has expired.", ErrorMessages.buildErrorMessage(
            error("""{"message": "your ${'$'}password has expired.", "screen": "login"}"""), "Demo Lending", acme))
    }
}

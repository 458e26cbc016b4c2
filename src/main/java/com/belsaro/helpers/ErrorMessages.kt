/*
 * Builds user-facing error text from a ScreenMessage by choosing a template that suits the
 * partner's login requirements and filling in its placeholders.
 */
package com.belsaro.helpers

import com.belsaro.api.model.InstitutionList.Institution
import com.belsaro.api.model.ScreenMessage

class ErrorMessages {
    companion object {
        fun buildErrorMessage(error: ScreenMessage, companyName: String, partner: Institution): String {
            val noPasswordMessage = error.messageNoPassword
            // The no-password variant is used only when the partner has no "password" auth
            // requirement and the error supplies that variant.
            val message = if (partner.authRequirements["password"] == null && noPasswordMessage != null) {
                noPasswordMessage
            } else {
                error.message
            }
            return replacePlaceholders(message, companyName, partner).capitalize()
        }

        /**
         * A missing username or password requirement turns its token into an empty string. Labels
         * are lower-cased, so the caller capitalizes the final text.
         */
        fun replacePlaceholders(template: String, companyName: String, partner: Institution): String {
            return template
                    .replace("\$partner", partner.name)
                    .replace("\$company", companyName)
                    .replace("\$username", partner.authRequirements["username"]?.label?.toLowerCase() ?: "")
                    .replace("\$password", partner.authRequirements["password"]?.label?.toLowerCase() ?: "")
        }
    }
}

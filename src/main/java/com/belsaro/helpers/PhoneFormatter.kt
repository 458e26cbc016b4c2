package com.belsaro.helpers

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

/**
 * Phone number text for the phone field, on libphonenumber. The calling code is shown beside the
 * field, so the field holds the national part only.
 */
object PhoneFormatter {
    private val phoneUtil = PhoneNumberUtil.getInstance()

    /**
     * The national part of the number, grouped as its region writes it and without a trunk
     * prefix, so that the calling code beside it completes it: e.g. "201-555-0123" for a US
     * number, "1512 3456789" for a German one (not "01512 3456789").
     */
    fun format(number: Phonenumber.PhoneNumber): String {
        return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            .removePrefix("+${number.countryCode} ")
    }

    /**
     * Typed text reduced to its digits, e.g. "(201) 555-0123" gives "2015550123".
     */
    fun format(number: String): String {
        return PhoneNumberUtil.normalizeDigitsOnly(number)
    }

    /**
     * True when the number, read under the given calling code, is a valid number of that calling
     * code. Text that can't be read as a number is invalid.
     */
    fun isValid(number: String, diallingCode: Int): Boolean {
        return try {
            val parsed = phoneUtil.parse(number, phoneUtil.getRegionCodeForCountryCode(diallingCode))
            parsed.countryCode == diallingCode && phoneUtil.isValidNumber(parsed)
        } catch (e: NumberParseException) {
            false
        }
    }
}

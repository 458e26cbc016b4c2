/*
 * Plain unit tests, with no Robolectric runner, of PhoneFormatter's validation and formatting and
 * of PermissionsHelper's label joining and level lookup. libphonenumber is used directly to build
 * the parsed numbers.
 */
package com.belsaro

import com.belsaro.api.model.Permission
import com.belsaro.helpers.PermissionsHelper
import com.belsaro.helpers.PhoneFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the login screen rests on: phone numbers and the consent text's parts. */
class LoginRulesTest {
    @Test
    fun phoneNumbersAreValidOnlyUnderTheirOwnCallingCodeAndAreFormattedForTheField() {
        assertTrue(PhoneFormatter.isValid("+12015550123", 1))
        assertTrue(PhoneFormatter.isValid("+4915123456789", 49))
        // A valid US number fails under 49 because it parses with calling code 1, which isn't 49.
        // The next two, a short number and text with letters, are invalid as well.
        assertFalse(PhoneFormatter.isValid("+12015550123", 49))
        assertFalse(PhoneFormatter.isValid("+1201555", 1))
        assertFalse(PhoneFormatter.isValid("+1call-me", 1))

        val util = PhoneNumberUtil.getInstance()
        // Traced: the international form "+1 201-555-0123" loses its "+1 " prefix.
        assertEquals("201-555-0123", PhoneFormatter.format(util.parse("2015550123", "US")))
        // The field shows format(number) beside the calling code; the value sent is "+", the calling
        // code and the field's digits, which must be the number itself (no trunk prefix).
        val german = util.parse("015123456789", "DE")
        // German trace: format gives "1512 3456789", its digits are "15123456789", and "+49"
        // before them gives "+4915123456789", the E.164 form.
        assertEquals(util.format(german, PhoneNumberUtil.PhoneNumberFormat.E164),
            "+49" + PhoneFormatter.format(PhoneFormatter.format(german)))
    }

    private fun permission(type: String, label: String, name: String, order: Int) = Permission().also {
        it.type = type; it.label = label; it.displayName = name; it.order = order
    }

    @Test
    fun permissionLabelsOfOneTypeAndLabelAreJoinedAndTheirLevelFound() {
        val map = mapOf<String?, Permission>(
            "identity" to permission("read", "data", "identity", 1),
            "income" to permission("read", "data", "income", 1),
            "employment" to permission("read", "data", "employment", 1),
            "pay" to permission("update", "settings", "pay distribution", 2))
        val join = { names: List<String> -> PermissionsHelper.joinPermissionLabels(names.toTypedArray(), map, "read", "data") }
        // Only entries of type read and label data are joined. Here pay is update/settings and
        // unknown has no entry, so just identity is left. With only pay, nothing matches and the
        // result is empty.
        assertEquals("identity", join(listOf("identity", "pay", "unknown")))
        assertEquals("identity and income", join(listOf("identity", "income")))
        assertEquals("identity, income and employment", join(listOf("identity", "income", "employment")))
        assertEquals("", join(listOf("pay")))
        // Level 2 is the order of the update/settings entry. With no update/data entry, the lookup
        // still returns 1.
        assertEquals(2, PermissionsHelper.getPermissionLevel(map, "update", "settings"))
        assertEquals(1, PermissionsHelper.getPermissionLevel(map, "update", "data"))
    }
}

/*
 * Pairs each account kind with the lowercase string it carries.
 */
package com.belsaro.viewmodel

enum class AccountType(val type: String) {
    COMPANY("company"), PLATFORM("platform")
}

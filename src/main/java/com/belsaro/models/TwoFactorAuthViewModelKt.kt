@file:JvmName("TwoFactorAuthViewModelKt")

package com.belsaro.models

/**
 * Private to this file, whose Java class name is fixed by JvmName.
 */
private const val TAG = "TwoFactorAuthViewModel"

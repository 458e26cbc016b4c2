/*
 * Holds a partner id and form values, both nullable, starting empty.
 */
package com.belsaro.viewmodel

import androidx.lifecycle.ViewModel

class SessionViewModel : ViewModel() {
    var partnerId: String? = ""
    var formValues: Map<String, String>? = mutableMapOf()
}

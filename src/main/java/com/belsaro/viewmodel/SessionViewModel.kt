package com.belsaro.viewmodel

import androidx.lifecycle.ViewModel

class SessionViewModel : ViewModel() {
    /**
     * Both start empty but are nullable, so readers must handle null.
     */
    var token: String? = ""
    var extras: Map<String, String>? = mutableMapOf()
}

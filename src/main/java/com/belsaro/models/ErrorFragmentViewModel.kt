/*
 * Fires one-shot goBack and closeApp events for observers to act on; each call posts a fresh
 * Event(true).
 */
package com.belsaro.models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.helpers.Event

class ErrorFragmentViewModel: ViewModel() {
    val goBack = MutableLiveData<Event<Boolean>>()
    val closeApp = MutableLiveData<Event<Boolean>>()
    fun goBack() {
        goBack.value = Event(true)
    }

    fun closeApp() {
        closeApp.value = Event(true)
    }
}

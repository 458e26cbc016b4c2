package com.belsaro.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.helpers.Event

class StatusViewModel : ViewModel() {
    /**
     * Connect and disconnect results are kept apart, each wrapped in Event.
     */
    val connectResult = MutableLiveData<Event<Boolean>>()
    val disconnectResult = MutableLiveData<Event<Boolean>>()
}

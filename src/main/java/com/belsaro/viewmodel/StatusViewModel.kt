package com.belsaro.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.helpers.Event

class StatusViewModel : ViewModel() {
    /**
     * Try-again and close taps are kept apart, each wrapped in Event.
     */
    val tryAgainEvent = MutableLiveData<Event<Boolean>>()
    val closeEvent = MutableLiveData<Event<Boolean>>()
}

package com.belsaro.fragments

import androidx.lifecycle.Observer
import com.belsaro.Belsaro

object NavigatedTrackingObserver : Observer<String> {

    override fun onChanged(userId: String?) {
        // Tracking is skipped for a null or empty user id, and also when mixpanel is null.
        if (userId.isNullOrEmpty()) return
        Belsaro.getInstance().mixpanel?.track("NavigatedToPartnersList")
    }

}

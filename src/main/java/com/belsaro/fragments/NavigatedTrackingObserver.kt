package com.belsaro.fragments

import androidx.lifecycle.Observer
import com.belsaro.Belsaro

object NavigatedTrackingObserver : Observer<String> {

    override fun onChanged(companyName: String?) {
        // Tracking is skipped for a null or empty company name, and also when mixpanel is null.
        if (companyName.isNullOrEmpty()) return
        Belsaro.getInstance().mixpanel?.track("NavigatedToPartnersList")
    }

}

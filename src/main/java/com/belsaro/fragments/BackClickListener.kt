package com.belsaro.fragments

import android.view.View
import com.belsaro.BelsaroMainActivity

/**
 * Does nothing if the fragment is detached or its activity is not BelsaroMainActivity.
 */
internal class BackClickListener(private val fragment: ExternalPageFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        (fragment.activity as? BelsaroMainActivity)?.handleBackPressedFallback()
    }
}

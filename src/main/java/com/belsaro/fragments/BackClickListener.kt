package com.belsaro.fragments

import android.view.View
import androidx.fragment.app.Fragment
import com.belsaro.BelsaroMainActivity

/**
 * Does nothing if the fragment is detached or its activity is not BelsaroMainActivity.
 */
internal class BackClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(view: View) {
        (fragment.activity as? BelsaroMainActivity)?.handleBackPressedFallback()
    }
}

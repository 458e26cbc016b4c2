/*
 * Forwards a tap to the hosting activity's back-press fallback; the fragment must be hosted by
 * BelsaroMainActivity for the unchecked cast to succeed.
 */
package com.belsaro.fragments

import android.view.View
import com.belsaro.BelsaroMainActivity

class BackButtonListener(private val listFragment: ListFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        (listFragment.activity as BelsaroMainActivity).handleBackPressedFallback()
    }
}

/*
 * Builds focus-change callbacks that move the toolbar out of view and back within a
 * ConstraintLayout root. The outer lambda binds the root, and the inner one matches the callback
 * attachClearButton accepts.
 */
package com.belsaro.helpers

import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.belsaro.R

// Moves the toolbar above or below the top edge of the given root layout, animating the change.
internal val toolbarTransition = { rootLayout: View ->
    { _: View, hasFocus: Boolean ->
        val constraintSet = ConstraintSet()
        constraintSet.clone(rootLayout as ConstraintLayout)
        // Both vertical anchors are cleared first so only the new link pins the toolbar. With
        // focus, its bottom meets the root's top, placing it above the root.
        constraintSet.clear(R.id.toolbarConstraintLayout, ConstraintSet.TOP)
        constraintSet.clear(R.id.toolbarConstraintLayout, ConstraintSet.BOTTOM)
        if (hasFocus) {
            constraintSet.connect(R.id.toolbarConstraintLayout, ConstraintSet.BOTTOM, rootLayout.id, ConstraintSet.TOP, 0)
        } else {
            constraintSet.connect(R.id.toolbarConstraintLayout, ConstraintSet.TOP, rootLayout.id, ConstraintSet.TOP, 0)
        }
        constraintSet.applyTo(rootLayout)
        val changeBounds = ChangeBounds()
        TransitionManager.beginDelayedTransition(rootLayout, changeBounds)
    }
}

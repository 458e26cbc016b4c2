package com.belsaro.helpers

import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.belsaro.R

// Moves the toolbar above or below the top edge of the given root layout, animating the change.
internal val toolbarTransition = { listView: View ->
    { _: View, showBelow: Boolean ->
        val c = ConstraintSet()
        // Throws ClassCastException unless the root is a ConstraintLayout. The inner lambda
        // ignores its first argument.
        c.clone(listView as ConstraintLayout)
        // Both vertical anchors are cleared so only the one connected below remains; two would
        // pull the toolbar between edges.
        c.clear(R.id.toolbarConstraintLayout, ConstraintSet.TOP)
        c.clear(R.id.toolbarConstraintLayout, ConstraintSet.BOTTOM)
        if (showBelow) {
            // The toolbar's bottom meets the root's top edge, so it sits wholly above the root.
            c.connect(R.id.toolbarConstraintLayout, ConstraintSet.BOTTOM, listView.id, ConstraintSet.TOP, 0)
        } else {
            c.connect(R.id.toolbarConstraintLayout, ConstraintSet.TOP, listView.id, ConstraintSet.TOP, 0)
        }
        c.applyTo(listView as ConstraintLayout)
        val autoTransition = ChangeBounds()
        TransitionManager.beginDelayedTransition(listView as ViewGroup, autoTransition)
    }
}

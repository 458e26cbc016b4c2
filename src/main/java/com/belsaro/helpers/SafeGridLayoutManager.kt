/*
 * A single-column vertical grid layout manager that catches IndexOutOfBoundsException during child
 * layout and logs a fixed message instead of crashing. Predictive item animations are turned off.
 */
package com.belsaro.helpers

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SafeGridLayoutManager(context: Context): GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("Belsaro", "Exception caught in RecyclerView")
        }
    }

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}

/*
 * Converts a numeric density-independent pixel value to pixels using the display metrics.
 */
package com.belsaro.helpers

import android.content.res.Resources
import android.util.TypedValue

fun Number.fromDpToPx(resources: Resources) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        resources.displayMetrics
)

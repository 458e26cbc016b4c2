/*
 * Animates a circular progress bar linearly between two values by setting its progress on each
 * animation frame.
 */
package com.belsaro.helpers

import android.view.animation.Animation
import android.view.animation.Transformation
import com.budiyev.android.circularprogressbar.CircularProgressBar

/**
 * Progress bar animation for the loading process of data partner
 */
internal class ProgressBarAnimation(
    private val progressBar: CircularProgressBar,
    private val from: Float,
    private val to: Float
) : Animation() {
    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        super.applyTransformation(interpolatedTime, t)
        // Linear interpolation: with from 20 and to 80, an interpolatedTime of 0.5 gives 50.
        val value = from + (to - from) * interpolatedTime
        progressBar.progress = value

    }
}

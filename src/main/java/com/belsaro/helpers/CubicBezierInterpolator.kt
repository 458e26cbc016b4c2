/*
 * Eases an animation fraction along a cubic Bezier curve from (0, 0) to (1, 1), with two inner
 * control points set by the constructors. getInterpolation first solves the curve's x polynomial
 * for the parameter t by Newton's method and then evaluates the y polynomial at that t. Instances
 * come only from the private constructors in the companion, and getDefault returns one shared
 * instance.
 */
package com.belsaro.helpers

import android.graphics.PointF
import android.view.animation.Interpolator
import kotlin.math.abs

class CubicBezierInterpolator : Interpolator {
    companion object {
        private val DEFAULT: CubicBezierInterpolator = CubicBezierInterpolator(0.29, 0.09, 0.24, 0.99)
        private val OVERSHOOT: CubicBezierInterpolator = CubicBezierInterpolator(0.0, 1.34, 1.0, 1.81)

        fun getDefault(): CubicBezierInterpolator {
            return DEFAULT
        }
    }

    private val startPoint: PointF
    private val endPoint: PointF

    private val coeffA: PointF = PointF()
    private val coeffB: PointF = PointF()
    private val coeffC: PointF = PointF()

    private constructor(start: PointF, end: PointF) {
        this.startPoint = start
        this.endPoint = end

        // Only x is range-checked and y is not, so the returned value can leave [0, 1].
        if (start.x < 0 || start.x > 1) {
            throw IllegalArgumentException("startX value must be in the range [0, 1]")
        }

        if (end.x < 0 || end.x > 1) {
            throw IllegalArgumentException("endX value must be in the range [0, 1]")
        }
    }

    private constructor(startX: Float,
                        startY: Float,
                        endX: Float,
                        endY: Float) : this(PointF(startX, startY), PointF(endX, endY))

    private constructor(startX: Double,
                        startY: Double,
                        endX: Double,
                        endY: Double) : this(startX.toFloat(), startY.toFloat(), endX.toFloat(), endY.toFloat())

    /**
     * The coefficient fields are scratch state that each call rewrites.
     */
    override fun getInterpolation(time: Float): Float {
        var t: Float = time

        // Newton iterations solving x(t) = time for the curve parameter t
        var i = 1
        // At most 13 Newton steps run, and the loop stops early once x(t) is within 1e-3 of time.
        // For DEFAULT and time 0.5: c = 0.87, b = -1.02, a = 1.15, x(0.5) ≈ 0.324 and the slope is
        // 0.7125, so t moves to about 0.747.
        while (i < 14) {
            coeffC.x = 3.0f * startPoint.x
            coeffB.x = 3.0f * (endPoint.x - startPoint.x) - coeffC.x
            coeffA.x = 1.0f - coeffC.x - coeffB.x

            val testX = (((coeffA.x * t + coeffB.x) * t + coeffC.x) * t)
            val delta = testX - time
            if (abs(delta) < 1e-3) {
                break
            }

            val slope = coeffC.x + t * (2.0f * coeffB.x + 3.0f * coeffA.x * t)
            t -= (delta / slope)

            ++i
        }

        coeffC.y = 3.0f * startPoint.y
        coeffB.y = 3.0f * (endPoint.y - startPoint.y) - coeffC.y
        coeffA.y = 1.0f - coeffC.y - coeffB.y

        return (((coeffA.y * t + coeffB.y) * t + coeffC.y) * t);
    }
}

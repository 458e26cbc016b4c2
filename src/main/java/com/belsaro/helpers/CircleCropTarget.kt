/*
 * Shows a bitmap in an ImageView as a circular drawable with an optional ring border. Glide passes
 * the decoded bitmap to setResource. The two overrides run the base-class handling first and then
 * call the optional success or failure callback.
 */
package com.belsaro.helpers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.math.min

/**
 * A class supporting customized border width and color for circle images
 */
internal class CircleCropTarget(private val imageView: ImageView,
                               private val onReady: (() -> Unit)?,
                               private val onFailed: (() -> Unit)?,
                               private val borderWidth: Float,
                               private val borderColor: Int,
                               targetView: ImageView) : BitmapImageViewTarget(targetView) {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        super.onResourceReady(resource, transition)
        onReady?.invoke()
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        onFailed?.invoke()
    }

    override fun setResource(resource: Bitmap?) {
        imageView.setImageDrawable(resource?.let {
            // A positive borderWidth wraps a newly composed bitmap, and any other width wraps the
            // loaded bitmap unchanged. isCircular then clips either one to a circle, and a null
            // resource clears the drawable.
            val imageDrawable = RoundedBitmapDrawableFactory.create(imageView.resources, if (borderWidth > 0) {
                val borderSize = borderWidth * 2
                val r: Float = min(
                    (it.width / 2),
                    (it.height / 2)
                ).toFloat()
                // The canvas grows by borderWidth on every side. For example, a 100x80 bitmap with
                // borderWidth 3 gives a 106x86 output, a centre of (53, 43) and r = 40, the
                // smaller half-dimension.
                val output = Bitmap.createBitmap(
                    it.width + borderSize.toInt(),
                    it.height + borderSize.toInt(),
                    Bitmap.Config.ARGB_8888
                )
                val circlePaint = Paint().apply {
                    isAntiAlias = true
                    style = Paint.Style.FILL
                }
                Canvas(output).apply {
                    drawARGB(0, 0, 0, 0)
                    drawCircle(
                        (it.width / 2) + borderWidth, (it.height / 2) + borderWidth,
                        r, circlePaint
                    )
                    circlePaint.apply {
                        // SRC_IN keeps the bitmap's pixels only where the filled circle was drawn,
                        // so the corners stay transparent.
                        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                    }
                    drawBitmap(it, borderWidth, borderWidth, circlePaint)
                    circlePaint.apply {
                        xfermode = null
                        style = Paint.Style.STROKE
                        color = borderColor
                        strokeWidth = borderWidth
                    }
                    // The stroke is centred on radius r, so half of borderWidth lies over the
                    // image's edge and half falls in the added margin.
                    drawCircle(
                        ((it.width / 2) + borderWidth), ((it.height / 2) + borderWidth),
                        r, circlePaint
                    )
                }
                output
            } else it)
            imageDrawable.isCircular = true
            imageDrawable
        })
    }
}

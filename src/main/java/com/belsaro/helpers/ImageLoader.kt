/*
 * Glide helpers. loadImage loads a URL straight into an image view. loadCircleImage loads any
 * model as a circle-cropped bitmap and hands it to CircleCropTarget, which adds the border and
 * runs the callbacks. The extension function calls loadImage without callbacks.
 */
package com.belsaro.helpers

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

object ImageLoader {
    fun loadImage(url: String, holder: AppCompatImageView, onFailed: (() -> Unit)?, onReady: (() -> Unit)?) {
        Glide
                .with(holder)
                .load(url)
                .listener(object: RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        onFailed?.invoke()
                        // Returning false lets Glide go on to set the error drawable or the image
                        // on the target, so the callbacks only observe the outcome.
                        return false
                    }
                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        onReady?.invoke()
                        return false
                    }
                })
                .into(holder)
    }

    /**
     * A border width of 0 or less draws no border. Default border is light grey, two pixels.
     */
    fun <T> loadCircleImage(
        view: ImageView,
        model: T,
        borderWidth: Float = 2f,
        borderColor: Int = Color.parseColor("#F2F2F2"),
        onSuccess: (() -> Unit)? = null,
        onError: (() -> Unit)? = null,
    ) {
        // The request is tied to the view's context. circleCropTransform crops the bitmap before
        // CircleCropTarget draws the border, and the same view is both the view to fill and the
        // Glide target.
        Glide.with(view.context)
            .asBitmap()
            .load(model)
            .apply(RequestOptions.circleCropTransform())
            .into(
                CircleCropTarget(
                    view,
                    onSuccess,
                    onError,
                    borderWidth,
                    borderColor,
                    view
                )
            )
    }
}

/** Loads the url into this view, with no callbacks. */
fun AppCompatImageView.loadImage(url: String) = ImageLoader.loadImage(url, this, null, null)

/*
 * Shows image items as recycled rows, each with a title, an optional subtitle and an image loaded
 * through ImageLoader with a spinner during loading. When filterQuery is non-null, the count and
 * binding read filteredItems instead of items, so callers must keep both lists and the query in
 * step. Tapping a row passes its bound item to onItemClicked.
 */
package com.belsaro.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.R
import com.belsaro.helpers.ImageLoader

class ImageListAdapter(
    val onItemClicked: (ImageItem) -> Unit
) : RecyclerView.Adapter<ImageListAdapter.ImageViewHolder>() {

    var items = arrayListOf<ImageItem>()
    var filteredItems = arrayListOf<ImageItem>()
    /**
     * Only null turns filtering off, so an empty query still switches to filteredItems.
     */
    var filterQuery: String? = null

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<AppCompatImageView>(R.id.imageListImage)
        val title = itemView.findViewById<AppCompatTextView>(R.id.imageListTitle)
        val subtitle = itemView.findViewById<AppCompatTextView>(R.id.imageListSubtitle)
        val holderProgress = itemView.findViewById<ProgressBar>(R.id.imageProgress)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.image_list_item, parent, false)
        return ImageViewHolder(rootView)
    }

    /**
     * For example, 10 items and 3 filtered items with query "a" give a count of 3.
     */
    override fun getItemCount(): Int = if (filterQuery == null) items.size else filteredItems.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        var item = items[position]

        if (filterQuery != null) {
            item = filteredItems[position]
        }

        holder.title.text = item.title

        // GONE rather than INVISIBLE, so a row without a subtitle takes no space.
        if (!item.subtitle.isNullOrBlank()) {
            holder.subtitle.text = item.subtitle
            holder.subtitle.visibility = View.VISIBLE
        } else {
            holder.subtitle?.visibility = View.GONE
        }

        // Both loader callbacks hide the spinner, so it stops on success and on failure.
        if (!item.imageUrl.isNullOrBlank()) {
            holder.image.visibility = View.VISIBLE
            holder.holderProgress.visibility = View.VISIBLE
            ImageLoader.loadImage(
                item.imageUrl!!,
                holder.image,
                onReady = {
                    holder.holderProgress.visibility = View.GONE
                }, onFailed = {
                    holder.holderProgress.visibility = View.GONE
                })
        } else {
            // Hidden explicitly because a recycled holder may keep the visibility it had for an
            // earlier item.
            holder.holderProgress.visibility = View.GONE
            holder.image.visibility = View.GONE
        }

        // The listener captures the item chosen for this position, and each rebind replaces it.
        holder.itemView.setOnClickListener {
            onItemClicked.invoke(item)
        }
    }

    class ImageItem(
        val id: String,
        val title: String,
        val imageUrl: String?,
        val fieldKey: String?
    ) {
        val subtitle: String? = null
    }
}

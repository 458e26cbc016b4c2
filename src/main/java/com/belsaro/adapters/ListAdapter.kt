/*
 * Shows data partners as RecyclerView rows, with an optional search by name. The full list lives
 * in items, and filteredPartners holds the matches while a search is active; getItemCount and
 * onBindViewHolder both pick the list by whether searchQuery is null. addItems replaces the data
 * and reapplies the current query, while filterByName rebuilds the matches. Each row loads its
 * logo through Glide, maps the partner status to an icon and label, and passes clicks to the
 * constructor callback.
 */
package com.belsaro.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.R
import com.belsaro.api.responses.ListResponse
import com.belsaro.helpers.fromDpToPx
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ListAdapter(val onDataPartnerClicked: (ListAdapter.Item) -> Unit) :
    RecyclerView.Adapter<ListAdapter.ViewHolder>() {

    private val items: ArrayList<Item> = arrayListOf()
    /**
     * Always a subset of items, in the same order, and empty whenever searchQuery is null.
     */
    private val filteredPartners: ArrayList<Item> = arrayListOf()
    /**
     * Null means no search is active; when set, it is never blank, because filterByName stores
     * only non-blank queries.
     */
    private var searchQuery: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListAdapter.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.partners_list_cell, parent, false)

        return ListAdapter.ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (searchQuery == null) items.size
        else filteredPartners.size
    }

    override fun onBindViewHolder(holder: ListAdapter.ViewHolder, position: Int) {
        // Reading items first stays in range during a search, because filteredPartners is never
        // larger than items.
        var partner: Item = items[position]
        if (searchQuery != null) partner = filteredPartners[position]
        // Only the first row gets 50 dp of top padding, converted to pixels; the else branch
        // clears it because holders are recycled across positions.
        if (position == 0) holder.itemView.setPadding(0, 50.fromDpToPx(holder.itemView.resources).toInt(), 0, 0)
        else holder.itemView.setPadding(0, 0, 0, 0)
        holder.partnerNameTextView.text = partner.partnerName.toString()
        holder.partnerStatusTextView.text = partner.partnerType.toString()
        // Both listener callbacks hide the row's spinner and return false, so Glide still sets the
        // image or handles the failure on the target itself.
        Glide.with(holder.dataPartnerLogoImageView).load(partner.partnerLogo).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                holder.holderProgress.visibility = View.GONE
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                holder.holderProgress.visibility = View.GONE
                return false
            }

        }).into(holder.dataPartnerLogoImageView)
        // Statuses not matched below keep the partner type text set above; a recycled holder's
        // rotation stops here and starts again only for a connecting row.
        holder.partnerStatusImageView.clearAnimation()
        if (partner.partnerStatus == "authenticating" || partner.partnerStatus == "pending" || partner.partnerStatus == "submitting_2fa") {
            holder.partnerStatusImageView.setBackgroundResource(R.drawable.ic_connecting);
            holder.partnerStatusTextView.text = "Connecting..."
            // Each cycle turns the icon 0 to 180 degrees about its centre in 700 ms, at a steady
            // linear speed, and repeats until cleared.
            val rotate =
                RotateAnimation(0F, 180F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.interpolator = LinearInterpolator()
            rotate.repeatCount = Animation.INFINITE
            rotate.duration = 700
            holder.partnerStatusImageView.startAnimation(rotate);
        } else if (partner.partnerStatus == "awaiting_2fa") {
            holder.partnerStatusImageView.setBackgroundResource(R.drawable.ic_action);
            holder.partnerStatusTextView.text = "Need to update"
        } else if (partner.partnerStatus == "error" || partner.partnerErrorCode == "authenticating") {
            holder.partnerStatusImageView.setBackgroundResource(R.drawable.error);
            holder.partnerStatusTextView.text = "Error"
        } else if (partner.partnerStatus == "done" || partner.partnerStatus == "extracting_data") {
            holder.partnerStatusImageView.setBackgroundResource(R.drawable.ic_connected);
            holder.partnerStatusTextView.text = "Connected"
        }

        // A new listener is set on every bind, so a recycled row reports the partner it currently
        // shows.
        holder.itemView.setOnClickListener {
            onDataPartnerClicked(partner)
        }
    }

    /**
     * Replaces the current items rather than appending to them; an active search filters the new
     * items.
     */
    fun addItems(items: List<Item>) {
        this.items.clear()
        this.items.addAll(items)
        filterByName(searchQuery)
    }

    /**
     * A null or blank query ends the search. Otherwise the query is split on single spaces, and an
     * item is kept if its name contains any word, ignoring case. For example, "big co" keeps "Big
     * Bank" and "Acme Co". Two spaces in a row produce an empty word, which every name contains,
     * so all items match.
     */
    fun filterByName(query: String?) {
        if (query.isNullOrBlank()) {
            searchQuery = null
            filteredPartners.clear()
        } else {
            searchQuery = query
            filteredPartners.clear()
            val words = query.split(" ")
            filteredPartners.addAll(items.filter { partner ->
                words.any {
                    partner.partnerName.contains(it, true)
                }
            })
        }
    }

    /**
     * Looks up each row's views once when the row is inflated, so later binds reuse them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dataPartnerLogoImageView: AppCompatImageView =
            itemView.findViewById(R.id.partnerLogoImageView)
        val partnerNameTextView: AppCompatTextView =
            itemView.findViewById(R.id.dataPartnerNameTextView)
        val partnerStatusTextView: AppCompatTextView =
            itemView.findViewById(R.id.partnerStatusTextView)
        val partnerStatusImageView: AppCompatImageView =
            itemView.findViewById(R.id.statusImageView)
         val holderProgress: ProgressBar =
            itemView.findViewById(R.id.partnerLogoProgressBar)
        val partnerLayout: ConstraintLayout =
            itemView.findViewById(R.id.partnerLayout)
    }

    /**
     * Holds the data for one row; of its fields, only accId may be null.
     */
    class Item(
        val accId: String?,
        val partnerId: String,
        val partnerLogo: String,
        val partnerName: String,
        val partnerStatus: String,
        val partnerErrorCode: String,
        val partnerType: String,
        val partnerConfiguration: ListResponse.DataProvider.ProviderConfiguration
    )
}

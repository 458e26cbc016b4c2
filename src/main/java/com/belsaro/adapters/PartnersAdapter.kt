/*
 * Turns a list of PartnerItem rows into list cells that show a data partner's logo, name and
 * connection status, or a single feedback/search row instead. onBindViewHolder first decides
 * whether the row gets the separator, then takes either the feedback path or the partner path,
 * which maps status and subStatus to an icon and label and applies the disabled-partner override.
 * Every bind ends in animateItem, which only plays a staggered slide-in while
 * startEntryAnimation's 500 ms window is open. DiffCallback lets the list be updated by matching
 * rows on position plus partner id.
 */
package com.belsaro.adapters

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.Belsaro
import com.belsaro.R
import com.belsaro.api.model.AccountStatus
import com.belsaro.api.model.InstitutionList
import com.belsaro.api.model.ItemStatus
import com.belsaro.helpers.CubicBezierInterpolator
import com.belsaro.helpers.ImageLoader
import com.belsaro.helpers.buildLogoUrl
import com.belsaro.viewmodel.DataPartnerViewModel

/**
 * Internal data partner list recycler view adapter.
 *
 * @param listModel
 * Internal list model
 *
 */

class PartnersAdapter(private val listModel: DataPartnerViewModel, val onDataPartnerClicked: (item: PartnerItem) -> Unit) : RecyclerView.Adapter<PartnersAdapter.PartnerViewHolder>() {

    /**
     * Holds the cell's views that every bind touches, found once when the holder is created; the
     * separator and wrapper views are still looked up on each bind.
     */
    class PartnerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logoImage: AppCompatImageView = itemView.findViewById(R.id.partnerLogoImageView)
        val nameText: AppCompatTextView = itemView.findViewById(R.id.dataPartnerNameTextView)
        val statusText: AppCompatTextView = itemView.findViewById(R.id.partnerStatusTextView)
        val statusImage: AppCompatImageView = itemView.findViewById(R.id.statusImageView)
        val progressBar: ProgressBar = itemView.findViewById(R.id.partnerLogoProgressBar)
        private val layout: ConstraintLayout = itemView.findViewById(R.id.partnerLayout)
    }

    /**
     * The constructor takes the new list first and the old list second, so callers must pass them
     * in that order.
     */
    class DiffCallback(private val newList: List<PartnerItem>, private val oldList: List<PartnerItem>) : DiffUtil.Callback() {

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            // Position must match as well as id, so a reordered list is treated as removals and
            // insertions, not moves: going from [A, B] to [B, A] compares A with B at position 0
            // and reports different items.
            return oldItemPosition == newItemPosition && oldList[oldItemPosition].dataPartner.id == newList[newItemPosition].dataPartner.id
        }

        override fun areContentsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            // Status and subStatus are compared, so a change in statusMessage or partner data
            // alone does not rebind the row.
            return (oldList[oldItemPosition].status == newList[newItemPosition].status &&
                oldList[oldItemPosition].subStatus == newList[newItemPosition].subStatus)
        }
    }

    /**
     * One row: status null means the partner has no account state to show, and needsFeedback true
     * turns the row into the feedback link, where noAmount only picks the secondary text.
     */
    class PartnerItem(
        val accountId: String?,
        val status: AccountStatus?,
        val statusMessage: String?,
        val dataPartner: InstitutionList.Institution,
        val needsFeedback: Boolean,
        internal val noAmount: Boolean,
        val subStatus: ItemStatus?,
        val errorNote: String?
    ) {
        /**
         * Builds an ordinary partner row, with needsFeedback false and noAmount true.
         */
        constructor(
            accountId: String?,
            status: AccountStatus?,
            statusMessage: String?,
            dataPartner: InstitutionList.Institution,
            subStatus: ItemStatus?,
            errorNote: String?
        ) : this(
            accountId,
            status,
            statusMessage,
            dataPartner,
            needsFeedback = false,
            noAmount = true,
            subStatus,
            errorNote
        )
    }

    /**
     * Backing list whose indexes are the adapter positions; each bind scans it in full to place
     * the separator.
     */
    var items: ArrayList<PartnerItem> = ArrayList()
    /**
     * True only from startEntryAnimation until its delayed reset; while false, animateItem returns
     * at once.
     */
    private var animationEnabled: Boolean = false
    /**
     * Keyed by adapter position, so a later bind at the same position replaces the entry; emptied
     * when the animation window closes.
     */
    private val animations: MutableMap<Int, Animation> = mutableMapOf()
    /**
     * Created in startEntryAnimation with the no-argument Handler, which needs a Looper on the
     * calling thread, so that method must run on a Looper thread such as the main thread.
     */
    private var handler: Handler? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PartnerViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the cell itself; parent is still
        // passed so the layout params are applied.
        val v: View = inflater.inflate(R.layout.partners_list_cell, parent, false)

        return PartnerViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PartnerViewHolder, position: Int) {
        val item: PartnerItem = items[position]
        // A recycled holder's rotation stops here and starts again only for a connecting row.
        holder.statusImage.clearAnimation()

        // Test if we need to show the separator view
        // Show the separator after the last item that has a status,
        // unless that item is the last one in the list
        val lastStatusItemIdx = items.indexOfLast { it.status != null }
        // Example: statuses [set, set, null, null] give lastStatusItemIdx 1, so row 1 gets the
        // separator; if every row has a status the index is the last row and nothing shows, and if
        // none has one indexOfLast returns -1 and no position matches. Both branches set all
        // padding values (in pixels) so a recycled holder never keeps the other branch's layout.
        if (position == lastStatusItemIdx && position < items.size - 1) {
            holder.itemView.findViewById<View>(R.id.listSeparator).visibility = View.VISIBLE
            holder.itemView.findViewById<ConstraintLayout>(R.id.partnerLayoutWrapper).setPadding(0, 0, 0, 20)
            holder.itemView.findViewById<ConstraintLayout>(R.id.partnerLayout).setPadding(0, 0, 0, 30)
        } else {
            holder.itemView.findViewById<View>(R.id.listSeparator).visibility = View.GONE
            holder.itemView.findViewById<ConstraintLayout>(R.id.partnerLayoutWrapper).setPadding(0, 0, 0, 0)
            holder.itemView.findViewById<ConstraintLayout>(R.id.partnerLayout).setPadding(0, 0, 0, 0)
        }

        // Special case for the feedback item
        if (item.needsFeedback) {
            // Whether the view model holds a query decides the title, secondary text and icon of
            // the feedback row.
            val hasQuery = listModel.hasQuery()
            val context = holder.statusImage.context
            val customTitle = Belsaro.getInstance().config.addIncomeSourceLinkTitle
            val titleText = context.resources.getString(if (hasQuery) R.string.feedback_form_link_title_queried else R.string.feedback_form_link_title)
            // With a query the queried text wins whatever noAmount is; without one, noAmount true
            // picks the no-amount text and false the plain one.
            val statusText = context.resources.getString(
                if (hasQuery) R.string.feedback_form_link_secondary_text_queried
                else if (item.noAmount) R.string.feedback_form_link_secondary_text_no_amount else R.string.feedback_form_link_secondary_text
            )
            holder.statusImage.visibility = View.INVISIBLE
            holder.progressBar.visibility = View.INVISIBLE
            // Reset because a recycled holder may still carry a disabled partner's dimmed alpha.
            holder.nameText.alpha = 1.0f
            holder.logoImage.setImageDrawable(
                ResourcesCompat.getDrawable(
                    context.resources,
                    if (hasQuery) R.drawable.forward_icon else R.drawable.search_icon,
                    null
                )
            )
            // The configured title replaces the string resource only when there is a query and the
            // config value is non-null.
            holder.nameText.text = if (hasQuery && customTitle != null) customTitle else titleText
            holder.statusText.text = statusText

            // Pass the tapped item to the click callback
            holder.itemView.setOnClickListener {
                onDataPartnerClicked.invoke(item)
            }

            // Animate the row
            animateItem(holder.itemView, position)

            // Returns early so the feedback row skips the logo load, the status mapping and the
            // disabled check.
            return
        }

        // Set the name, type text and logo
        holder.nameText.text = item.dataPartner.name
        // capitalize upper-cases only the first character of the type's string form.
        holder.statusText.text = item.dataPartner.type.toString().capitalize()
        // Shown again, since a recycled holder's bar was hidden when its earlier logo loaded.
        holder.progressBar.visibility = View.VISIBLE
        // Both callbacks hide the bar, so the spinner also disappears when the logo fails to load.
        ImageLoader.loadCircleImage(
            holder.logoImage,
            buildLogoUrl(item.dataPartner.id),
            onSuccess = {
                holder.progressBar.visibility = View.GONE
            },
            onError = {
                holder.progressBar.visibility = View.GONE
            }
        )

        // Set status icon and text
        holder.statusImage.visibility = View.VISIBLE;
        // Status checks run in this order: in-progress states, AWAITING_MFA, error (also chosen
        // when statusMessage equals "authenticating"), then EXTRACTING_DATA or DONE, which defer
        // to subStatus; a null or other status hides the icon.
        if (item.status === AccountStatus.AUTHENTICATING || item.status === AccountStatus.PENDING || item.status === AccountStatus.SUBMITTING_MFA) {
            holder.statusImage.setBackgroundResource(R.drawable.ic_connecting)
            holder.statusText.text = "Connecting..."

            // Animate the status icon to rotate
            val rotate = RotateAnimation(
                0f,
                180f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            // Linear timing with infinite repeats turns the icon from 0 to 180 degrees about its
            // centre every 700 ms, restarting at 0 on each cycle.
            with(rotate) {
                interpolator = LinearInterpolator()
                repeatCount = Animation.INFINITE
                duration = 700
            }
            holder.statusImage.startAnimation(rotate)

        } else if (item.status === AccountStatus.AWAITING_MFA) {
            holder.statusImage.setBackgroundResource(R.drawable.ic_action)
            holder.statusText.text = "Need to update"
        } else if (item.status === AccountStatus.ERROR || item.statusMessage == "authenticating") {
            holder.statusImage.setBackgroundResource(R.drawable.error)
            holder.statusText.text = "Error"
        } else if (item.status === AccountStatus.EXTRACTING_DATA || item.status === AccountStatus.DONE) {
            // A null or unlisted subStatus falls through to the final Error case.
            if (item.subStatus === ItemStatus.AWAITING_CONFIRMATION) {
                holder.statusImage.setBackgroundResource(R.drawable.ic_action)
                holder.statusText.text = "Confirmation required"
            } else if (item.subStatus === ItemStatus.AWAITING_CONNECTION
                || item.subStatus === ItemStatus.SCANNING
                || item.subStatus === ItemStatus.UPDATING) {
                // Same icon and text as the first connecting branch, but no rotation is started
                // here.
                holder.statusImage.setBackgroundResource(R.drawable.ic_connecting)
                holder.statusText.text = "Connecting..."
            } else if (item.subStatus === ItemStatus.SUCCESS
                || item.subStatus === ItemStatus.IDLE
                || item.subStatus === ItemStatus.UPDATE_SCHEDULED
            ) {
                holder.statusImage.setBackgroundResource(R.drawable.ic_connected)
                holder.statusText.text = "Connected"
            } else {
                holder.statusImage.setBackgroundResource(R.drawable.error)
                holder.statusText.text = "Error"
            }
        } else {
            holder.statusImage.visibility = View.INVISIBLE;
        }

        // Mark disabled partners
        if (item.dataPartner.isDisabled) {
            // This overrides whatever status text and icon were set above, and makes the icon
            // visible even when status is null.
            holder.nameText.alpha = 0.3f
            holder.statusText.text = "Under maintenance"
            holder.statusImage.setBackgroundResource(R.drawable.ic_block_24dp)
            holder.statusImage.visibility = View.VISIBLE;
        } else {
            // Restores full opacity on a recycled holder that last showed a disabled partner.
            holder.nameText.alpha = 1.0f
        }

        // Set click listener for the holder
        holder.itemView.setOnClickListener {
            // The listener captures this bind's item; a later bind of the holder replaces it.
            onDataPartnerClicked.invoke(item)
        }

        // Animate the row
        animateItem(holder.itemView, position)
    }

    /**
     * Plays the slide-in with a start delay that grows with position, so rows appear one after
     * another instead of all at once.
     */
    private fun animateItem(view: View, index: Int) {
        if (!animationEnabled) {
            return
        }

        val animation: Animation = AnimationUtils.loadAnimation(view.context, R.anim.list_item_slide_in)
        animation.interpolator = CubicBezierInterpolator.getDefault()
        animation.duration = 300
        // Example: position 4 waits 120 ms and position 10 waits 300 ms before sliding in.
        animation.startOffset = (index * 30).toLong()

        view.startAnimation(animation)
        animations[index] = animation
    }

    /**
     * Opens a 500 ms window in which every bound row animates; binds after it closes, such as
     * those from scrolling, show without animation. Calling it again cancels the pending reset and
     * restarts the window.
     */
    fun startEntryAnimation() {
        handler?.removeCallbacksAndMessages(null)
        animationEnabled = true
        handler = Handler()
        // After 500 ms the reset clears the stored animations and turns animation off for later
        // binds.
        handler!!.postDelayed({
            animations.clear()
            animationEnabled = false
            handler?.removeCallbacksAndMessages(null)
        }, 500)
    }
}

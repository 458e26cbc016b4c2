/*
 * Applies each new partner-item list to the screen. It refreshes the platforms tab, diffs the list
 * into the adapter, and plays the entry animation for longer unfiltered lists. It also toggles the
 * logo progress bar and, at most once, arranges auto-selection of the only configured partner. The
 * auto-selection is deferred to a pre-draw listener so the row exists before it is clicked.
 */
package com.belsaro.fragments

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.Belsaro
import com.belsaro.R
import com.belsaro.adapters.PartnersAdapter

class ItemsObserver(val listFragment: ListFragment) : Observer<List<PartnersAdapter.PartnerItem>> {

    override fun onChanged(items: List<PartnersAdapter.PartnerItem>) {
        listFragment.updatePlatformsTabVisibility()
        listFragment.adapter?.let { adapter ->
            val diffResult = DiffUtil.calculateDiff(PartnersAdapter.DiffCallback(adapter.items, items))
            adapter.items.clear()
            adapter.items.addAll(items)
            // Dispatching after the swap means the adapter's change callbacks bind against the new
            // items.
            diffResult.dispatchUpdatesTo(adapter)
        }

        // With three or more items and an empty search box the animation plays; any typed text
        // skips it.
        if (items.size > 2) {
            val searchInput = listFragment.requireView().findViewById<AppCompatEditText>(R.id.searchEditText)
            if (searchInput.text.isNullOrEmpty()) {
                listFragment.adapter?.startEntryAnimation()
            }
        }

        val partnerLogosProgressBar = listFragment.requireView().findViewById<ProgressBar>(R.id.progressBar)
        // The bar reflects the model's partners rather than these items: it stays visible while
        // partners is null or empty and hides once one exists.
        partnerLogosProgressBar.visibility = if ((listFragment.listModel.partners?.size ?: 0) > 0) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // autoSelectPending is cleared only when a listener is registered, so a change that
        // arrives with one configured partner but no items leaves it pending for the next change.
        if (listFragment.autoSelectPending) {
            val dataPartners = Belsaro.getInstance().config.dataPartners ?: return
            if (dataPartners.size == 1) {
                val partnerItems = listFragment.listModel.partnerItems.value ?: return
                if (partnerItems.isNotEmpty()) {
                    listFragment.requireView().findViewById<RecyclerView>(R.id.listDataPartnersRecyclerView)
                        .viewTreeObserver.addOnPreDrawListener(ItemsPreDrawListener(this))
                    listFragment.autoSelectPending = false
                }
            }
        }
    }

}

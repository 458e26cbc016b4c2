/*
 * Runs once before the partner list's next draw: clicks the first row if its item has no status,
 * then unregisters itself.
 */
package com.belsaro.fragments

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.R

class ItemsPreDrawListener(private val observer: ItemsObserver) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        // Expects at least one item, which ItemsObserver checks before registering this listener.
        val status = observer.listFragment.listModel.partnerItems.value?.get(0)?.status
        // Open the first partner right away while it has no status yet
        if (status == null) {
            // If row 0 has no view holder yet, no click happens.
            observer.listFragment.requireView().findViewById<RecyclerView>(R.id.listDataPartnersRecyclerView)
                .findViewHolderForAdapterPosition(0)
                ?.itemView
                ?.performClick()
        }

        val listView = observer.listFragment.requireView().findViewById<RecyclerView>(R.id.listDataPartnersRecyclerView)
        // Removing itself stops later frames from repeating the click; returning true lets this
        // frame draw.
        listView.viewTreeObserver.removeOnPreDrawListener(this)
        return true
    }
}

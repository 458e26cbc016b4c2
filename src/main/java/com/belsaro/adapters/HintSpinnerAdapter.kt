/*
 * Adapts a list of strings to a spinner whose first value is a hint. That entry cannot be
 * selected, is drawn at 30% opacity in the drop-down, and shows grey text in the closed spinner,
 * where the other entries show black.
 */
package com.belsaro.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.belsaro.R

class HintSpinnerAdapter(context: Context, private val values: List<String>)
    : ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, values) {

    // The first entry acts as a hint and cannot be selected
    override fun isEnabled(position: Int): Boolean {
        return position != 0
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val view = super.getDropDownView(position, convertView, parent)
        view.alpha = if (position == 0) 0.3f else 1.0f
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val view = super.getView(position, convertView, parent)
        // Top and bottom padding are kept, left padding is set to zero, and right padding is set
        // to -10.
        view.setPadding(0, view.paddingTop, -10, view.paddingBottom)
        if (view is TextView) {
            view.setTextColor(
                view.resources.getColor(
                    if (position == 0) R.color.colorGrey40 else R.color.colorBlack
                )
            )
        }
        if (view is TextView) {
            // The closed view's id is set to its list position, so the id changes whenever the
            // shown position changes.
            view.id = position
        }
        return view
    }
}

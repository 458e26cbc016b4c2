/*
 * Shows a bottom-sheet dialog whose title and action list come from a ViewModel shared with the
 * hosting activity. onCreateView inflates the layout, then onActivityCreated gets the ViewModel,
 * builds an adapter whose callback dismisses the sheet, and binds both views through a lookup
 * cache that onDestroyView clears.
 */
package com.belsaro.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.R
import com.belsaro.adapter.ActionSheetAdapter
import com.belsaro.viewmodel.ActionSheetViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.HashMap

class ModalBottomSheet : BottomSheetDialogFragment() {
    private lateinit var viewModel: ActionSheetViewModel
    private var adapter: ActionSheetAdapter? = null
    private var cachedViews: HashMap<Int, View?>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.action_sheet_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to the activity returns the same instance the activity filled; the !! throws if
        // the fragment is not attached.
        viewModel = ViewModelProviders.of(activity!!).get(ActionSheetViewModel::class.java)

        adapter = ActionSheetAdapter(viewModel.actions) {
            dismiss()
        }

        (getCachedView(R.id.actionSheetTitle) as TextView).apply {
            text = viewModel.title
        }

        (getCachedView(R.id.actionRecyclerVIew) as RecyclerView).apply {
            // A span count of 1 gives one action per row.
            layoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)
            // The qualified this is needed because, inside apply, a bare adapter means the
            // RecyclerView's own property.
            adapter = this@ModalBottomSheet.adapter
        }

        adapter?.notifyDataSetChanged()
    }

    // Looks up views by id once and caches them until the view is destroyed.
    private fun getCachedView(resId: Int) : View? {
        val cache = cachedViews ?: HashMap<Int, View?>().also { cachedViews = it }
        var view = cache[resId]
        if (view == null) {
            // With no view yet, nothing is cached, so a later call looks the id up again.
            val root = this.view ?: return null
            view = root.findViewById<View?>(resId)
            cache[resId] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping references to destroyed views makes a recreated view get fresh lookups.
        cachedViews?.clear()
    }
}

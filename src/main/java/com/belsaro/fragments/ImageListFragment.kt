/*
 * Shows a searchable one-column list of images from the activity-scoped PartnerListViewModel and
 * returns the picked image to it. onActivityCreated does all the wiring: it builds the adapter,
 * copies the view model's images into the adapter's items, attaches the search watcher, the clear
 * button and the back handler, then binds the RecyclerView. Each later text change refills the
 * adapter's filteredItems from items and sets filterQuery, and the adapter is told to redraw. A
 * tap writes the image into viewModel.selectedImage and then leaves through the activity's back
 * handling, so the screen that opened this list can read the choice.
 */
package com.belsaro.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.BelsaroMainActivity
import com.belsaro.R
import com.belsaro.adapters.ImageListAdapter
import com.belsaro.helpers.attachClearButton
import com.belsaro.helpers.toolbarTransition
import com.belsaro.viewmodel.PartnerListViewModel

class ImageListFragment : Fragment() {
    /**
     * Taken from the activity's ViewModelProviders scope, so this fragment and others in the same
     * activity share one instance with its images, title and selectedImage.
     */
    private lateinit var viewModel: PartnerListViewModel
    /**
     * Nullable only because it is created in onActivityCreated and not at construction.
     */
    private var adapter: ImageListAdapter? = null
    // The first text change after creation only clears the search field
    private var clearPending = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Draws this screen above views with a lower Z, such as the intro screen at 1f.
        ViewCompat.setTranslationZ(view, 2f)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view?.let { hideKeyboard(it) }

        // The !! throws if the fragment is no longer attached to an activity.
        viewModel = ViewModelProviders.of(activity!!).get(PartnerListViewModel::class.java)
        // Reset on each onActivityCreated so the next first text change is swallowed again.
        clearPending = true

        adapter = ImageListAdapter {
            // The safe call skips the write when selectedImage is null, but the back handling
            // below still runs.
            viewModel.selectedImage?.value = it
            (activity as BelsaroMainActivity).handleBackPressedFallback()
        }

        requireView().findViewById<TextView>(R.id.toolbarTitleTextView).text = viewModel.title

        adapter?.apply {
            // toList() copies the images, so items does not track later changes to
            // viewModel.images. The !! throws when images is null.
            val images = viewModel.images?.toList()!!

            // Cleared first so repeated onActivityCreated calls do not stack duplicates.
            items.clear()

            items.addAll(images)

        }
        adapter?.notifyDataSetChanged()

        val searchEditText = requireView().findViewById<AppCompatEditText>(R.id.searchEditText)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The first change only empties the field and returns, so no filtering happens for
                // it.
                if (clearPending) {
                    requireView().findViewById<AppCompatEditText>(R.id.searchEditText).editableText.clear()
                    clearPending = false
                    return
                }

                adapter?.apply {

                    val query = s.toString()

                    // A blank query such as "  " clears filterQuery and filteredItems instead of
                    // matching everything.
                    if (query.isBlank()) {
                        filterQuery = null

                        filteredItems.clear()

                    } else {
                        filterQuery = query

                        filteredItems.clear()

                        // Splitting on single spaces and dropping empties turns "red  car" into
                        // ["red", "car"].
                        val words = query.split(" ").filter { it.isNotEmpty() }

                        // An item matches when any word is in its title or the whole query is in its subtitle
                        val filteredList = items.filter {

                            // Title matching is per word and case-insensitive: for "red car" a
                            // title "Racecar" matches through "car".
                            var matches = words.any { word ->
                                it.title.contains(word, true)
                            }

                            // The subtitle needs the whole lowercased query, so "red car" needs
                            // both words together in it; a null subtitle never matches.
                            matches = matches || (it.subtitle?.toLowerCase()?.contains(query.toLowerCase()) ?: false)

                            return@filter matches
                        }

                        filteredItems.addAll(filteredList)
                    }
                }
                adapter?.notifyDataSetChanged()
            }
        })

        searchEditText.attachClearButton(
            toolbarTransition(requireView().findViewById<ConstraintLayout>(R.id.countryListView))
        )

        requireView().findViewById<ConstraintLayout>(R.id.toolbarBackHolder).setOnClickListener {
            (activity as BelsaroMainActivity).handleBackPressedFallback()
        }

        requireView().findViewById<RecyclerView>(R.id.list).apply {
            // A span count of 1 in vertical orientation gives a single-column list.
            layoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false)

            adapter = this@ImageListFragment.adapter
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()

        // Hides the soft keyboard again when the screen comes back to the front.
        view?.let { hideKeyboard(it) }
    }

    private fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 hides the keyboard whether it was opened implicitly or explicitly.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

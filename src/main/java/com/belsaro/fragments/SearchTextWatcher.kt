package com.belsaro.fragments

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.lifecycleScope
import com.belsaro.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchTextWatcher(private val listFragment: ListFragment) : TextWatcher {

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // While clearSearchOnNextChange is set, a text change clears the field and resets the flag
        // instead of filtering.
        if (listFragment.clearSearchOnNextChange) {
            val searchInput = listFragment.requireView().findViewById<AppCompatEditText>(R.id.searchEditText)
            searchInput.editableText.clear()
            listFragment.clearSearchOnNextChange = false
        } else {
            val query = text.toString()
            // Each change cancels the pending job, so the search runs once, after typing stops,
            // and never after the view is destroyed.
            listFragment.debounceJob?.cancel()
            listFragment.debounceJob = listFragment.viewLifecycleOwner.lifecycleScope.launch {
                delay(500)
                SearchDebounce(listFragment, query).run()
            }
        }
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(text: Editable?) {}

}

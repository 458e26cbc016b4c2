/*
 * Shows the countries held by the activity's CountryViewModel in a list. Tapping one stores it as
 * the selected country and pops back to the form; the back holder pops without a choice.
 */
package com.belsaro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.R
import com.belsaro.adapters.CountryListAdapter
import com.belsaro.viewmodel.CountryViewModel

/**
 * The country picker of the phone field: lists the countries of the activity-scoped
 * CountryViewModel, and a tap makes that country the selected one and goes back to the form.
 */
class CountryListFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_country_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so the form fragment shares this instance and finds the
        // selection after the pop.
        val countryModel = ViewModelProviders.of(requireActivity()).get(CountryViewModel::class.java)
        // The selection is set before popping, so it is already in place when the previous screen
        // resumes.
        val adapter = CountryListAdapter { country ->
            countryModel.selectedCountry.value = country
            view.findNavController().popBackStack()
        }
        // Copied once; countries added to the model later do not show.
        adapter.countries.addAll(countryModel.countries)

        view.findViewById<RecyclerView>(R.id.countryList).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        view.findViewById<ConstraintLayout>(R.id.toolbarBackHolder).setOnClickListener {
            it.findNavController().popBackStack()
        }
    }
}

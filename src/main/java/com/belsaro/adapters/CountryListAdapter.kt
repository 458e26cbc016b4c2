/*
 * Lists countries with a flag, name and "+" calling code, and passes the tapped country to
 * onCountryClicked. The caller fills countries and filteredCountries and sets searchQuery. The
 * adapter does no filtering of its own: a non-null query only switches which list is counted and
 * bound. Flags load through ImageLoader from the URL built from each country's code.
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
import com.belsaro.helpers.buildFlagUrl

class CountryListAdapter(
	private val onCountryClicked: (Country) -> Unit
) : RecyclerView.Adapter<CountryListAdapter.CountryViewHolder>() {
	class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val flagView = itemView.findViewById<AppCompatImageView>(R.id.countryFlagImageView)
		val nameView = itemView.findViewById<AppCompatTextView>(R.id.countryNameTextView)
		val phoneCodeView = itemView.findViewById<AppCompatTextView>(R.id.phoneCodeTextView)
		val progressBar = itemView.findViewById<ProgressBar>(R.id.countryFlagProgressBar)
	}

	class Country(val name: String, val code: String, val callingCode: Int)

	/**
	 * Any non-null value, even an empty one, makes the adapter show filteredCountries instead of
	 * countries.
	 */
	var searchQuery: String? = null
	var countries = arrayListOf<Country>()
	var filteredCountries = arrayListOf<Country>()

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
		val layoutInflater = LayoutInflater.from(parent.context)
		val view = layoutInflater.inflate(R.layout.country_list_cell, parent, false)
		return CountryViewHolder(view)
	}

	override fun getItemCount(): Int {
		return if (searchQuery == null) {
			countries.size
		} else {
			filteredCountries.size
		}
	}

	override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
		var country = countries[position]
		if (searchQuery != null) {
			country = filteredCountries[position]
		}

		holder.nameView.text = country.name
		// The calling code is stored as a number, so 44 shows as "+44".
		holder.phoneCodeView.text = "+${country.callingCode}"

		// The progress bar is hidden in both callbacks, so it disappears whether the flag loads or
		// not.
		ImageLoader.loadImage(
			buildFlagUrl(country.code),
			holder.flagView,
			{
				holder.progressBar.visibility = View.GONE
			}, {
				holder.progressBar.visibility = View.GONE
			}
		)

		// The listener captures the country chosen above, so a tap reports the entry from
		// whichever list was bound.
		holder.itemView.setOnClickListener {
			onCountryClicked(country)
		}
	}
}

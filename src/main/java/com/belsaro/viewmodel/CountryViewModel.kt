/*
 * Builds, once per view model, a list of countries from a fixed set of region codes, each carrying
 * its localized display name and phone calling code, sorted by that name. It also holds LiveData
 * for the chosen country and a validation flag wrapped in Event.
 */
package com.belsaro.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.adapters.CountryListAdapter
import com.belsaro.helpers.Event
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

class CountryViewModel : ViewModel() {
    val phoneUtil = PhoneNumberUtil.getInstance()
    private val regions = arrayOf(
        "US",
        "CA",
        "GB",
        "BE",
        "BG",
        "CZ",
        "DK",
        "DE",
        "EE",
        "IE",
        "GR",
        "ES",
        "FR",
        "HR",
        "IT",
        "CY",
        "LV",
        "LT",
        "LU",
        "HU",
        "MT",
        "NL",
        "AT",
        "PL",
        "PT",
        "RO",
        "SI",
        "SK",
        "FI",
        "SE",
        "IS",
        "LI",
        "NO",
        "CH"
    )
    /**
     * Names come from Locale.displayCountry in the default locale, so the sort order follows that
     * language; for example, "DE" yields its localized name and calling code 49.
     */
    val countries = regions.map {
        val i18nLocale = Locale("", it)
        val code = phoneUtil.getCountryCodeForRegion(it)
        CountryListAdapter.Country(i18nLocale.displayCountry, it, code)
    }.sortedWith(CountryNameComparator())
    val validationState = MutableLiveData<Event<Boolean>>()
    val selectedCountry = MutableLiveData<CountryListAdapter.Country>();

    internal class CountryNameComparator : Comparator<CountryListAdapter.Country> {
        override fun compare(a: CountryListAdapter.Country, b: CountryListAdapter.Country): Int {
            // compareValues uses String's natural order, which is case-sensitive and not
            // locale-aware.
            return compareValues(a.name, b.name)
        }
    }
}

/*
 * Switching tabs replays the entry animation and reloads partners of the chosen kind. Position 0
 * selects companies; any other position, or a null tab, selects platforms.
 */
package com.belsaro.fragments

import com.belsaro.viewmodel.AccountType
import com.google.android.material.tabs.TabLayout

class TabSelectionListener(private val listFragment: ListFragment) : TabLayout.OnTabSelectedListener {

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun onTabSelected(tab: TabLayout.Tab?) {
        listFragment.adapter?.startEntryAnimation()

        val listViewModel = listFragment.listModel
        val selectedType = if (tab?.position == 0) {
            AccountType.COMPANY
        } else {
            AccountType.PLATFORM
        }
        // Old partners are cleared and the new type stored before fetchPartners runs, so the fetch
        // starts after the switch is recorded.
        listViewModel.clearPartners()
        listViewModel.partnerType.value = selectedType
        listViewModel.fetchPartners()
    }

}

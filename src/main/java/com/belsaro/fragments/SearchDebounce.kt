/*
 * Waits 300 ms, then saves the query on the partner list model and refetches partners.
 */
package com.belsaro.fragments

import kotlinx.coroutines.delay

class SearchDebounce(
        private val fragment: ListFragment,
        private val query: String
) {

    suspend fun run() {
        delay(300)
        fragment.listModel.apply {
            searchQuery = query
            fetchPartners()
        }
    }
}

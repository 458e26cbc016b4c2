package com.belsaro.fragments

/**
 * Deferred call that loads the platform logo for the query captured at construction.
 */
class ApplySearchRunnable(
    private val listFragment: ListFragment,
    private val query: String
) : Runnable {

    override fun run() {
        listFragment.loadSinglePlatformLogo(query)
    }

}

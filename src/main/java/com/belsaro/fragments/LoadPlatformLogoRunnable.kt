package com.belsaro.fragments

/**
 * Deferred call that loads the platform logo for the platform id captured at construction.
 */
class LoadPlatformLogoRunnable(
    private val listFragment: ListFragment,
    private val platformId: String
) : Runnable {

    override fun run() {
        listFragment.loadSinglePlatformLogo(platformId)
    }

}

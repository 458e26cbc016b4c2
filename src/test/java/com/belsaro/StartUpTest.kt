package com.belsaro

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    @Test
    fun hostStartOpensTheListFilledFromTheServer() {
        val listener = RecordingListener()
        val activity = startSdk(listener).get()
        activity.waitFor(R.id.listFragment)
        val list = activity.findViewById<RecyclerView>(R.id.listDataPartnersRecyclerView)
        waitUntil("partners") { (list.adapter?.itemCount ?: 0) > 1 }
        println(activity.window.decorView.shownTexts())
        assertTrue(listener.calls.toString(), listener.calls.any { it.startsWith("user:") })
    }
}

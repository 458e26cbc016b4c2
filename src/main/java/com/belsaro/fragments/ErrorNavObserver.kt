/*
 * Moves the user from the list screen to the error screen when consume() yields true. A null or
 * false result leaves the screen as it is.
 */
package com.belsaro.fragments

import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.belsaro.R
import com.belsaro.helpers.Event

class ErrorNavObserver(private val listFragment: ListFragment) : Observer<Event<Boolean>> {

    override fun onChanged(event: Event<Boolean>) {
        event.consume()?.let { pushUserToErrorPage ->
            if (pushUserToErrorPage) {
                // Navigation runs only while listFragment is the current destination, because the
                // action id is defined from listFragment and would not resolve from another
                // screen.
                if (listFragment.findNavController().currentDestination?.id == R.id.listFragment) {
                    listFragment.view?.findNavController()?.navigate(R.id.action_listFragment_to_errorFragment)
                }
            }
        }
    }

}

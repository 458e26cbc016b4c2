/*
 * Moves the user from the list screen to the token-expired screen when consume() yields true. A
 * null or false result does nothing.
 */
package com.belsaro.fragments

import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import com.belsaro.R
import com.belsaro.helpers.Event

class TokenExpiredNavObserver(private val listFragment: ListFragment) : Observer<Event<Boolean>> {

    override fun onChanged(event: Event<Boolean>) {
        event.consume()?.let { showTokenExpired ->
            if (showTokenExpired) {
                // The destination check lets the listFragment action id resolve; a missing view
                // makes the comparison fail and skips navigation.
                if (listFragment.view?.findNavController()
                        ?.currentDestination?.id == R.id.listFragment
                ) {
                    listFragment.view?.findNavController()?.navigate(R.id.action_listFragment_to_tokenExpireFragment)
                }
            }
        }
    }

}

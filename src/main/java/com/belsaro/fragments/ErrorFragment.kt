package com.belsaro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.belsaro.R
import com.belsaro.helpers.Event
import com.belsaro.viewmodel.StatusViewModel

/**
 * Error screen whose close and retry actions go through Event values on a fragment-scoped
 * StatusViewModel.
 */
class ErrorFragment : Fragment() {
    lateinit var viewModel: StatusViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_error, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(StatusViewModel::class.java)
        // Both observers follow the view's lifecycle, so they stop getting events once the view
        // is destroyed.
        viewModel.tryAgainEvent.observe(viewLifecycleOwner, BackObserver(this))
        viewModel.closeEvent.observe(viewLifecycleOwner, FinishObserver(this))
        requireView().findViewById<ConstraintLayout>(R.id.successToolbarCloseHolder)
            .setOnClickListener {
                // Close posts true to closeEvent; FinishObserver then finishes the host
                // activity.
                viewModel.closeEvent.value = Event(true)
            }
        requireView().findViewById<AppCompatButton>(R.id.btnTryAgain).setOnClickListener {
            // Try again posts true to tryAgainEvent; BackObserver then triggers back navigation.
            viewModel.tryAgainEvent.value = Event(true)
        }
    }

}

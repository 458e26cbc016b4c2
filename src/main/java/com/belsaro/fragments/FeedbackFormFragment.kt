/*
 * Collects free text from the user and submits it through FirebaseFeedbackApi, returning to the
 * previous screen when submitFeedback invokes the passed lambda. The back arrow defers to the
 * activity's fallback handling.
 */
package com.belsaro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.belsaro.BelsaroMainActivity
import com.belsaro.R
import com.belsaro.api.FirebaseFeedbackApi
import com.belsaro.api.request.ValueRequest

/**
 * The "add income source" form: sends what the user typed to the feedback host, then returns to
 * the list.
 */
class FeedbackFormFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_feedback_form, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Listeners are attached here because the view already exists, which requireView needs.
        requireView().findViewById<View>(R.id.backImageView).setOnClickListener {
            (activity as? BelsaroMainActivity)?.handleBackPressedFallback()
        }
        requireView().findViewById<View>(R.id.feedbackSendButton).setOnClickListener {
            // Read at click time, so the text sent is whatever the field holds then, including an
            // empty string.
            val text = requireView().findViewById<AppCompatEditText>(R.id.feedbackEditText).text.toString()
            FirebaseFeedbackApi.instance.submitFeedback(ValueRequest(text), {
                // The safe call skips the pop if the fragment's view is gone when the callback
                // runs.
                view?.findNavController()?.popBackStack()
            })
        }
    }
}

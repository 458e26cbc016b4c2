/*
 * Shows a one-time intro screen with configurable heading and text, or skips straight to the list.
 * onActivityCreated binds texts from the Belsaro config, wires the close and continue buttons,
 * then decides from the config and the introScreenShown flag whether to stay. It also observes the
 * company name, so the texts are rebound when it changes, and a token-expiry event that moves to
 * the expiry screen. The intro content slides up and fades in over 300 ms.
 */
package com.belsaro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import com.belsaro.Belsaro
import com.belsaro.BelsaroMainActivity
import com.belsaro.R
import com.belsaro.api.Api
import com.belsaro.helpers.CubicBezierInterpolator
import com.belsaro.viewmodel.LinkViewModel

class IntroFragment : Fragment() {
    /**
     * Activity-scoped, so it is shared with other fragments in the same activity.
     */
    private lateinit var appModel: LinkViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sits below the image list, which uses 2f.
        ViewCompat.setTranslationZ(view, 1f)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the host is not BelsaroMainActivity.
        appModel = ViewModelProviders.of(activity as BelsaroMainActivity).get(LinkViewModel::class.java)

        bindTexts()

        requireView().findViewById<View>(R.id.introContinueButton).findViewById<AppCompatTextView>(R.id.label).text =
            getString(R.string.intro_continue)

        requireView().findViewById<AppCompatImageView>(R.id.introCloseButton).setOnClickListener {
            // Close ends the whole activity rather than just this screen.
            activity?.finish()
        }

        requireView().findViewById<View>(R.id.introContinueButton).setOnClickListener {
            view?.findNavController()?.navigate(R.id.action_introFragment_to_listFragment)
        }

        // The intro is shown only once; otherwise go straight to the list
        if (Belsaro.getInstance().config.showIntroScreen && !Belsaro.getInstance().introScreenShown) {
            // Set before any navigation, so a later visit to this fragment skips straight to the
            // list.
            Belsaro.getInstance().introScreenShown = true
        } else {
            view?.findNavController()?.navigate(R.id.action_introFragment_to_listFragment)
        }

        // The observer re-reads the texts from the config instead of using the emitted value.
        appModel.companyName.observe(viewLifecycleOwner, Observer { bindTexts()})
        Api.instance.showTokenExpireError.observe(viewLifecycleOwner, Observer { it ->
            if (it.consume() == true) {
                view?.findNavController()?.navigate(R.id.action_introFragment_to_tokenExpireFragment)

            }
        })

        val introContention = requireView().findViewById<ConstraintLayout>(R.id.introContent)
        // Starts 150 px below its place and moves up to it; fillAfter keeps the end position.
        val animation = TranslateAnimation(0f, 0f, 150f, 0f)
        animation.duration = 300
        animation.fillAfter = true
        animation.interpolator = CubicBezierInterpolator.getDefault()
        introContention.startAnimation(animation)
        // Alpha is set to 0 first so the fade runs from invisible, with the same 300 ms as the
        // slide so both end together.
        introContention.alpha = 0f
        introContention.animate().alpha(1f).setDuration(300)
    }

    private fun bindTexts() {
        // A null introTitle falls back to the heading string formatted with the configured company
        // name; the text below uses the same rule.
        requireView().findViewById<AppCompatTextView>(R.id.introHeading).text =
            Belsaro.getInstance().config.introTitle
                ?: getString(R.string.intro_heading, Belsaro.getInstance().config.companyName)
        requireView().findViewById<AppCompatTextView>(R.id.introText).text =
            Belsaro.getInstance().config.introSubtitle
                ?: getString(R.string.intro_text, Belsaro.getInstance().config.companyName)
    }
}

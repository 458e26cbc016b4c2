/*
 * Shows a web page in a WebView, with a toolbar title, back button and optional company login help
 * text, all read from the fragment arguments. Setup runs in onActivityCreated, once the view
 * exists. It observes the API's token-expiry event through TokenExpireObserver and wires the back
 * holder to BackClickListener. It also enables JavaScript and DOM storage and installs
 * LoadingWebViewClient to toggle the progress bar before loading the url.
 */
package com.belsaro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.belsaro.Belsaro
import com.belsaro.R
import com.belsaro.api.Api

class ExternalPageFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_external_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Raises the view's elevation so it draws above sibling views with a lower Z.
        ViewCompat.setTranslationZ(view, 1.1f)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Api.instance.showTokenExpireError.observe(viewLifecycleOwner, TokenExpireObserver(this))
        requireView().findViewById<ConstraintLayout>(R.id.toolbarBackHolder)
            .setOnClickListener(BackClickListener(this))

        with(requireView().findViewById<WebView>(R.id.webView1)) {
            settings.javaScriptEnabled = true
        }
        with(requireView().findViewById<WebView>(R.id.webView1)) {
            settings.domStorageEnabled = true
        }
        with(requireView().findViewById<WebView>(R.id.webView1)) {
            webViewClient = LoadingWebViewClient(this@ExternalPageFragment)
        }
        // With no arguments, url and title are null and showLoginHelp falls back to false.
        val url = arguments?.getString("url")
        requireView().findViewById<WebView>(R.id.webView1).loadUrl(url)
        val showLoginHelp = arguments?.getBoolean("showLoginHelp") ?: false
        val title = arguments?.getString("title")
        requireView().findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = title
        requireView().findViewById<AppCompatTextView>(R.id.companyLoginHelpText).text =
            getString(R.string.external_page_help, Belsaro.getInstance().config.companyName)
        // Instead of hiding the view, the help text's height is set to zero pixels.
        if (showLoginHelp.not()) {
            requireView().findViewById<AppCompatTextView>(R.id.companyLoginHelpText).height =
                0
        }
    }

}

/*
 * Shows the fragment's progress bar when a page starts loading. It hides the bar with GONE once
 * the page's content becomes visible, so it takes no layout space. Both steps are skipped when the
 * fragment has no view.
 */
package com.belsaro.fragments

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.belsaro.R

class LoadingWebViewClient(private val fragment: ExternalPageFragment) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        fragment.view?.findViewById<ProgressBar>(R.id.webViewFragmentLoading)
            ?.visibility = View.VISIBLE
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
        fragment.view?.findViewById<ProgressBar>(R.id.webViewFragmentLoading)
            ?.visibility = View.GONE
    }
}

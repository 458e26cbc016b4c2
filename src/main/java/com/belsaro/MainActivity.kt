/*
 * Sets up the main screen and connects it to its view model for token retrieval. After the layout
 * is bound, the view model is obtained, initialized and observed in a fixed order. A token refresh
 * event starts a client id lookup with the plugin key from the shared Belsaro config, and each
 * client id the view model then publishes triggers a token request. Observers use the activity as
 * lifecycle owner, so they only receive updates while it is active.
 */
package com.belsaro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.belsaro.databinding.MainActivityBinding
import com.belsaro.helpers.Event
import com.belsaro.models.MainActivityViewModel

class MainActivity : AppCompatActivity() {
    private lateinit var binding: MainActivityBinding
    internal lateinit var viewModel: MainActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.main_activity)
        // The view model is scoped to this activity and survives configuration changes, but init()
        // is still called on every onCreate, including after recreation.
        viewModel = ViewModelProviders.of(this).get(MainActivityViewModel::class.java)
        viewModel.init()
        observeShowError()
        observeToken()
    }

    private fun observeToken() {
        viewModel.tokenRefreshNeeded.observe(this, Observer<Event<Boolean>> {
            // Only acts when consume() yields a value, so a re-delivered event does not
            // fetch the client id again.
            it.consume()?.let {
                val pluginKey: String = Belsaro.getInstance().config.pluginKey
                viewModel.getClientId(pluginKey)
            }
        })

        // LiveData hands its latest value to an observer when it becomes active, so after
        // recreation a stored client id can request a token again.
        viewModel.clientId.observe(this, Observer<String> {
            viewModel.getToken(it)
        })
    }

    private fun observeShowError() {
        viewModel.showErrorFragment.observe(this, Observer<Event<Boolean>> {
            it.consume()?.let {

            }
        })
    }

    companion object {
        /**
         * Builds the Intent that starts this activity; the caller launches it.
         */
        fun newInstance(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }
    }
}

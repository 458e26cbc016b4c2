/*
 * Shows a searchable, tabbed list of data partners that can be limited to one integration or
 * headed by a single platform. onActivityCreated gets the shared view models from the hosting
 * activity, clears session and image-picker state left from earlier visits, and registers
 * observers on the partner, account and token-expiry LiveData. It then reloads the partner list,
 * wires the search field, tabs and RecyclerView, and starts loading accounts. Helper classes get
 * this fragment and read or change its public fields. onActivityCreated uses requireView, so it
 * must run after onCreateView has returned a view.
 */
package com.belsaro.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.Belsaro
import com.belsaro.BelsaroMainActivity
import com.belsaro.R
import com.belsaro.adapters.PartnersAdapter
import com.belsaro.api.Api
import com.belsaro.helpers.SafeGridLayoutManager
import com.belsaro.helpers.attachClearButton
import com.belsaro.helpers.buildLogoUrl
import com.belsaro.helpers.loadImage
import com.belsaro.viewmodel.AccountModel
import com.belsaro.viewmodel.AccountType
import com.belsaro.viewmodel.DataPartnerViewModel
import com.belsaro.viewmodel.LinkViewModel
import com.belsaro.viewmodel.PartnerListViewModel
import com.belsaro.viewmodel.SessionViewModel
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Job

class ListFragment : Fragment() {

    /**
     * Scoped to the activity, so every fragment of the same activity shares this partner list,
     * search query and integration id.
     */
    lateinit var listModel: DataPartnerViewModel
    private lateinit var appModel: LinkViewModel
    lateinit var accountModel: AccountModel

    var adapter: PartnersAdapter? = null

    var autoSelectPending = true

    /**
     * Once true, updatePlatformsTabVisibility always shows the second tab, whatever the config
     * says.
     */
    private var tabVisibilityApplied = false

    var debounceJob: Job? = null

    var clearSearchOnNextChange = true

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_list, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val singlePlatformId = arguments?.getString("singlePlatformId")
        if (singlePlatformId != null) {
            // Raises the elevation of the single-platform view so it draws above its siblings.
            ViewCompat.setTranslationZ(view, 0.5f)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        view?.let { hideKeyboard(it) }
        listModel = activity!!.run {
            ViewModelProviders.of(activity as BelsaroMainActivity).get(DataPartnerViewModel::class.java)
        }

        // Throws if the host is not a BelsaroMainActivity or its viewModel is null.
        appModel = (activity as? BelsaroMainActivity)?.viewModel!!

        accountModel = activity!!.run {
            ViewModelProviders.of(this).get(AccountModel::class.java)
        }

        // Clears any form values and partner id left from an earlier visit.
        activity!!.run {
            ViewModelProviders.of(activity as BelsaroMainActivity).get(SessionViewModel::class.java)
        }
                .apply {
                    formValues = null
                    partnerId = null
                }
        activity!!.run {
            ViewModelProviders.of(activity as BelsaroMainActivity).get(PartnerListViewModel::class.java)
        }
                .apply {
                    images = null
                    // A fresh LiveData means observers of the previous instance no longer get
                    // image selections.
                    selectedImage = MutableLiveData()
                    fieldKey = null
                    title = null
                }


        (activity as? BelsaroMainActivity)?.viewModel?.completed?.observe(viewLifecycleOwner, AccountsObserver(this))

        listModel.partnerItems.observe(viewLifecycleOwner, ItemsObserver(this))

        listModel.refreshEvent.observe(viewLifecycleOwner, ErrorNavObserver(this))

        Api.instance.showTokenExpireError.observe(viewLifecycleOwner, TokenExpiredNavObserver(this))

        // COMPANY selects tab 0; PLATFORM or an unset type selects tab 1.
        val tabIndex = if (listModel.partnerType.value == AccountType.COMPANY) 0 else 1
        requireView().findViewById<TabLayout>(R.id.dataPartnerCategoryTabs).getTabAt(tabIndex)?.select()
        setupCloseButton()
        requireView().findViewById<AppCompatImageView>(R.id.backImageView).setOnClickListener(BackButtonListener(this))

        // Clears any account chosen on an earlier visit, so a new pick starts empty.
        appModel.accountId.value = null
        appModel.account.value = null

        // The scoped list's partner is read before the list is cleared below.
        val partnerInfo = arguments?.getString("singlePlatformId")?.let { listModel.findPartner(it) }
        val integrationId = arguments?.getString("integrationId")
        // With an integration id, the search query is kept and no company name observer is
        // registered; otherwise both the query and the integration id are reset before fetching.
        if (integrationId != null) {
            listModel.clearPartners()
            listModel.selectedIntegrationId = integrationId
            listModel.fetchPartners()
        } else {
            appModel.companyName.observe(viewLifecycleOwner, NavigatedTrackingObserver)

            listModel.clearPartners()
            listModel.searchQuery = null
            listModel.selectedIntegrationId = null
            listModel.fetchPartners()
        }

        if (Belsaro.getInstance().config.apiHost != "") {
            // Set again here before the search watcher below is attached.
            clearSearchOnNextChange = true

            listModel.fetchPartners()
            // The adapter reads partners from listModel and reports row clicks through
            // RowClickHandler.
            adapter = PartnersAdapter(listModel, RowClickHandler(this))

            requireView().findViewById<AppCompatEditText>(R.id.searchEditText)
                    .addTextChangedListener(SearchTextWatcher(this))
            requireView().findViewById<AppCompatEditText>(R.id.searchEditText).attachClearButton(null)

            requireView().findViewById<TabLayout>(R.id.dataPartnerCategoryTabs)
                    .addOnTabSelectedListener(TabSelectionListener(this))


            with(requireView()) {
                setupCloseButton()
                with(findViewById<RecyclerView>(R.id.listDataPartnersRecyclerView)!!) {
                    layoutManager = SafeGridLayoutManager(context)
                    // The label is needed because inside with(RecyclerView) a bare adapter would
                    // be the RecyclerView's own property.
                    adapter = this@ListFragment.adapter
                }

                val singlePlatformId = arguments?.getString("singlePlatformId")
                if (singlePlatformId != null) {
                    // partnerInfo was found before the list was cleared, so this is null when the
                    // id matched no loaded partner.
                    findViewById<AppCompatTextView>(R.id.toolbarCompanyName).text = partnerInfo?.partnerType?.name
                    val dataPartnerTabs = findViewById<TabLayout>(R.id.dataPartnerCategoryTabs)
                    dataPartnerTabs.visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.toolbarCloseButtonWrapper).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.singlePlatformHeaderWrapper).visibility = View.VISIBLE

                    findViewById<ConstraintLayout>(R.id.platformInfoWrapper).visibility = View.VISIBLE
                    // The long name is used if present, then the short name, then no name.
                    findViewById<AppCompatTextView>(R.id.listSinglePlatformInfoText).text =
                            getString(R.string.list_single_platform_info,
                                    partnerInfo?.partnerType?.longName ?: partnerInfo?.partnerType?.name ?: "")

                    // Handler() uses the current thread's looper, and the logo is loaded 100 ms
                    // later.
                    Handler().postDelayed(LoadPlatformLogoRunnable(this@ListFragment, singlePlatformId), 100)
                } else {
                    findViewById<ConstraintLayout>(R.id.platformInfoWrapper).visibility = View.GONE
                }
            }

            // The old error and accounts are dropped before loading, so observers don't show stale
            // accounts while new ones load.
            accountModel.clearError()
            accountModel.accounts.value = null
            accountModel.loadAccounts()
        }
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is hidden on every resume as well as when the activity is created.
        view?.let {
            hideKeyboard(it)
        }
    }

    /**
     * Gives the helper classes read access to the private appModel.
     */
    fun getAppModel() = appModel

    private fun setupCloseButton() {
        // Finishes the whole activity rather than only leaving this fragment; calling this again
        // replaces the earlier listener.
        requireView().findViewById<ConstraintLayout>(R.id.toolbarCloseButtonWrapper).setOnClickListener {
            activity?.finish()
        }
    }

    fun loadSinglePlatformLogo(platformId: String) {
        // Throws if the fragment has no view at the time of the call.
        requireView().findViewById<AppCompatImageView>(R.id.listSinglePlatformLogo)
                .loadImage(buildLogoUrl(platformId))
    }

    // The platforms tab stays hidden until a configured data partner turns out to be a platform;
    // once it has been shown it is not hidden again.
    fun updatePlatformsTabVisibility() {
        // Example: toggle on and dataPartners = ["a", "b"], where "a" is loaded as a company and
        // "b" is not loaded; neither matches PLATFORM, so showPlatformsTab is false and
        // hidePlatformsTab is true.
        val hidePlatformsTab = if (Belsaro.getInstance().config.showPlatformsToggle) {
            val model = listModel
            // With no configured data partners the tab is shown; an id not found in partners
            // counts as not a platform.
            val showPlatformsTab = if (!Belsaro.getInstance().config.dataPartners.isNullOrEmpty()) {
                Belsaro.getInstance().config.dataPartners?.any { partnerId ->
                    model.partners?.find { it.partnerType.id == partnerId }
                            ?.partnerType?.type == AccountType.PLATFORM.type
                } ?: true
            } else {
                true
            }
            !showPlatformsTab
        } else {
            // With the toggle off the tab is hidden, unless it has already been shown.
            true
        }
        // Hiding applies only before the tab has ever been shown; afterwards every call falls
        // through and shows it.
        if (hidePlatformsTab && !tabVisibilityApplied) {
            (requireView().findViewById<TabLayout>(R.id.dataPartnerCategoryTabs).getTabAt(1)?.view as LinearLayout)
                    .visibility = View.GONE
            return
        }
        tabVisibilityApplied = true
        (requireView().findViewById<TabLayout>(R.id.dataPartnerCategoryTabs).getTabAt(1)?.view as LinearLayout)
                .visibility = View.VISIBLE
    }

    companion object {
        private fun hideKeyboard(view: View) {
            val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses the view's window token, so it only hides a keyboard opened for that view's
            // window.
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}

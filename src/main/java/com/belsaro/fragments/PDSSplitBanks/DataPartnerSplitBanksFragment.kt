package com.belsaro.fragments.PDSSplitBanks

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.Belsaro
import com.belsaro.BelsaroMainActivity
import com.belsaro.R
import com.belsaro.adapters.BankSplitAdapter
import com.belsaro.api.model.AmountRange
import com.belsaro.api.model.BankAccount
import com.belsaro.api.model.PayAllocation
import com.belsaro.api.model.PayDistributionSettings
import com.belsaro.api.request.AllocationRequest
import com.belsaro.api.request.AllocationsRequest
import com.belsaro.helpers.SafeGridLayoutManager
import com.belsaro.viewmodel.AccountModel
import java.math.BigDecimal

/**
 * This fragment creates a table of bank accounts with selectable allocation type and amounts.
 */
class DataPartnerSplitBanksFragment : Fragment() {

    private lateinit var accountModel: AccountModel
    private lateinit var suggestedPayDistribution : PayDistributionSettings
    private var amountMode = true //true if amount, false if percent
    private var bothModesAvailable = true
    private var maxBanks = 20
    private var adapter : BankSplitAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var firstLoad = true

    private var banks : MutableList<BankEntry> = mutableListOf()

    private var distribution : SplitValidationResult? = null

    private var navigatedToConnecting = false

    private val toolbarBackHolder: View get() = requireView().findViewById(R.id.toolbarBackHolder)
    private val pdsConfirm: View get() = requireView().findViewById(R.id.pdsConfirm)
    private val ammountButton: View get() = requireView().findViewById(R.id.ammountButton)
    private val percentButton: View get() = requireView().findViewById(R.id.percentButton)
    private val addBankButton: View get() = requireView().findViewById(R.id.addBankButton)
    private val bankInputList: RecyclerView get() = requireView().findViewById(R.id.bankInputList)
    private val errorMessageHolder: TextView get() = requireView().findViewById(R.id.errorMessageHolder)

    //===========================================================================//

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_data_partner_payment_distribution_bank_list,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.setTranslationZ(view, 1.0f)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?){
        super.onActivityCreated(savedInstanceState)

        navigatedToConnecting = false

        // The activity-scoped AccountModel is shared with the other fragments of
        // BelsaroMainActivity and outlives this view.
        accountModel = activity!!.run {
            ViewModelProviders.of(activity as BelsaroMainActivity).get(AccountModel::class.java)
        }

        //pre-load PDS
        val account = accountModel.account.value
        // Throws if no account or suggested distribution is loaded, so this screen requires one.
        suggestedPayDistribution = account?.suggestedPayDistribution!!

        //Max number of banks allowed, 20 if not specified by backend
        maxBanks = suggestedPayDistribution.maxAllocations ?: 20

        //Decide what fields are editable based on PDS, defaulting to amount if available
        val amountAlloc = suggestedPayDistribution.allocations?.get(0)?.amountAllocation
        // Both modes are decided from the first allocation only. An empty allocations list throws
        // here.
        val percentAlloc = suggestedPayDistribution.allocations?.get(0)?.percentAllocation

        //If both are available, both are editable, and the starting value is configurable
        bothModesAvailable = (amountAlloc != null && percentAlloc != null)

        // firstLoad keeps the mode the user picked when the view is re-created, for example when
        // coming back from the add-bank screen.
        if(firstLoad) amountMode = when(bothModesAvailable){
            //Determine amount / percent mode
            true -> suggestedPayDistribution.defaultAllocationType == "amount" //if both modes available, default from backend
            // With a single mode, amount is used only when the first allocation has an amount.
            false -> (suggestedPayDistribution.allocations?.get(0)?.amountAllocation != null)
        }

        toolbarBackHolder.setOnClickListener {
            view?.findNavController()?.popBackStack()
        }
        pdsConfirm.setOnClickListener{
            onConfirm()
        }
        ammountButton.apply {
            if(!bothModesAvailable) visibility = View.GONE
            setOnClickListener {
                amountMode = true
                updateBankValues()
                setAmountMode(true)
            }
        }
        percentButton.apply {
            if(!bothModesAvailable) visibility = View.GONE
            setOnClickListener {
                amountMode = false
                updateBankValues()
                setAmountMode(false)
            }
        }
        addBankButton.setOnClickListener{

            navigateToAddBank()
        }

        //Load bank accounts from the PDS
        initBanks()

        //button visibility based on PDS values
        addBankButton.apply {
            if(suggestedPayDistribution.allowAddAllocation == true) {
                // banks holds the PDS entries on the first load and the kept entries on later loads.
                if(maxBanks > banks.size)
                    visibility = View.VISIBLE
                else
                    visibility = View.INVISIBLE
            } else {
                visibility = View.INVISIBLE
            }
        }

        //Setup the adapter
        adapter = BankSplitAdapter(
            banks,
            ::onValueChangedCallback,
            this@DataPartnerSplitBanksFragment.amountMode,
            ::onEditClick,
            ::alertDialog,
            maxBanks,
            ::setFocusListener
        )

        //Recycler initialization
        bankInputList.layoutManager = SafeGridLayoutManager(bankInputList.context)
        bankInputList.adapter = adapter
        recyclerView = bankInputList
        // No item animations run for the per-item refreshes made while values are redistributed.
        bankInputList.itemAnimator = null

        //Make sure the state of the header buttons matches the active mode
        setAmountMode(this@DataPartnerSplitBanksFragment.amountMode)

        //Ensure new banks added are properly parsed
        accountModel.submitResult.observe(viewLifecycleOwner, Observer<BankAccount?> {
            // Null is skipped because onBankAdded clears the recorded bank with setSubmitResult(null).
            // LiveData re-delivers its last value when observation restarts on view re-creation,
            // and without the reset the same bank would be added again.
            if (it != null) {
                onBankAdded(it)
            }
        })

        firstLoad = false
    }

    //===========================================================================//

    private fun initBanks(){
        // banks outlives the view, so it is filled from the PDS only once, and edits and added
        // banks survive navigation.
        if(banks.isEmpty()) {
            //Each bank is inserted at the front, so the list ends up in reverse order
            suggestedPayDistribution.allocations!!.toMutableList()
                .forEachIndexed { index, allocation ->
                    banks.add(0, BankEntry(
                        allocation.bankAccount.bankName,
                        when (this@DataPartnerSplitBanksFragment.amountMode) {
                            // "remainder" marks an allocation without a fixed value. Stripping
                            // ".00" shows "150.00" as "150".
                            true -> allocation.amountAllocation?.value ?: "remainder"
                            false -> allocation.percentAllocation?.value ?: "remainder"
                        }.replace(".00", ""),
                        index, allocation
                    ))
                }
        }
    }

    private fun updateBankValues(){
        banks.forEach {
            if(amountMode){
                // User-created banks carry only an amount allocation. In amount mode they reset to
                // minNewAmount, and in percent mode they fall through to "remainder".
                if(it.allocation.id == "user-created-id"){
                    it.value = suggestedPayDistribution.minNewAmount ?: "0"
                } else {
                    it.value = it.allocation.amountAllocation?.value?.replace(".00", "") ?: "remainder"
                }
            } else {
                it.value = it.allocation.percentAllocation?.value?.replace(".00", "") ?: "remainder"
            }
        }
    }

    private fun navigateToAddBank() {
        view?.let { it ->
            it.findNavController()
                ?.navigate(
                    R.id.action_dataPartnerPDSFragment_to_dataPartnerAddBankFragment
                )
        }
    }

    /**
     * Requests follow the order of banks, which is the PDS order reversed, with added banks first.
     * Every request uses the current mode's type.
     */
    private fun buildAllocations(): Array<AllocationRequest> {
        val allocations = mutableListOf<AllocationRequest>()

        val allocationType = when(amountMode){
            true -> "amount"
            false -> "percent"
        }

        banks.forEach{ bank ->
            val alloc = bank.allocation

            val allocation = AllocationRequest(
                id = alloc.id,
                bankAccount = alloc.bankAccount,
                type = allocationType,
                value = bank.value
            )
            allocations.add(allocation)
        }
        return allocations.toTypedArray()
    }

    //Allows to handle wrong banks allocation
    private fun updateErrorMessage() {
        val errorHolder = errorMessageHolder

        // A null distribution or error falls to the else branch, which shows the placeholder and
        // enables confirm.
        when (distribution?.error) {
            AllocationError.NO_REMAINDER -> {
                errorHolder.let {
                    it.text = getString(R.string.pds_allocation_error_no_remainder)
                    disableConfirmButton()
                }
            }
            AllocationError.MORE_THAN_ONE_REMAINDER -> {
                errorHolder.let {
                    it.text = getString(R.string.pds_allocation_error_more_then_one_remainder)
                    disableConfirmButton()
                }
            }
            AllocationError.PERCENT_DO_NOT_ADD_UP, AllocationError.PERCENT_REMAINDER_NOT_100 -> {
                errorHolder.let {
                    it.text = getString(R.string.pds_allocation_error_percent)
                    disableConfirmButton()
                }
            }
            AllocationError.VALUE_INCORRECT -> {
                errorHolder.let{
                    it.text =
                        getString(
                            R.string.pds_allocation_error_value_incorrect,
                            distribution?.bankName, distribution?.minValue, distribution?.maxValue
                        )
                    disableConfirmButton()
                }
            }
            AllocationError.FIRST_BANK_REMAINDER -> {
                errorHolder.let {
                    it.text = getString(R.string.pds_allocation_error_first_remainder)
                    disableConfirmButton()
                }
            }
            else -> {
                errorMessageHolder.let {
                    it.text = getString(R.string.pds_allocation_error_placeholder)
                    it.setTextColor(Color.BLACK)
                    it.alpha = .3f
                }
                val btn = pdsConfirm
                btn.isEnabled = true
                view?.resources?.let {
                    btn.setBackgroundColor(it.getColor(R.color.colorAccent))
                }
            }
        }
    }

    /**
     * Marks the error text red and greys out and disables confirm. The callers set the message
     * text.
     */
    private fun disableConfirmButton(){
        val errorHolder = errorMessageHolder
        errorHolder.setTextColor(Color.RED)
        errorHolder.alpha = 1f
        //Disable next button
        val btn = pdsConfirm
        btn.isEnabled = false
        view?.resources?.let {
            btn.setBackgroundColor(it.getColor(R.color.colorGrey30))
        }
    }

    private fun setAmountMode(mode: Boolean) {
        amountMode = mode
        ammountButton.alpha = if(mode) 1f else .3f
        percentButton.alpha = if(!mode) 1f else .3f
        refreshAdapter()
    }

    private fun refreshAdapter(){
        // The mode is fixed when the adapter is built, so a mode change needs a new adapter rather
        // than just a notify.
        adapter = BankSplitAdapter(
            banks,
            ::onValueChangedCallback,
            this@DataPartnerSplitBanksFragment.amountMode,
            ::onEditClick,
            ::alertDialog,
            maxBanks,
            ::setFocusListener
        )
        recyclerView?.adapter = adapter
        adapter?.notifyDataSetChanged()
        // Clearing the old error re-enables confirm until the next validation.
        distribution?.error = null
        updateErrorMessage()
    }

    //===========================================================================//

    private fun onConfirm(){

        //Generate the status code and error message to display
        distribution = validate(
            amountMode, banks
        )

        val valid = distribution?.valid ?: false
        updateErrorMessage()

        //Navigate to the loading screen if user allocated correctly
        if(valid && !navigatedToConnecting){

            navigatedToConnecting = true

            val account = accountModel.account.value
            val accountId = account?.id

            val config = Belsaro.getInstance().config.payDistributionConfig

            val allocations = AllocationsRequest(
                payDistributionConfig = config!!,
                allocations = buildAllocations()
            )

            //save allocations
            accountModel.submitPd(accountId.toString(), allocations)

            //move to connecting
            view?.let {
                it.findNavController()
                    ?.navigate(
                        R.id.action_dataPartnerPDSFragment_to_dataPartnerConnectingFragment2
                    )
            }
        }
    }

    private fun onValueChangedCallback(bankName: String, value: String, pos: Int){
        val bank = banks.firstOrNull{it.index == pos}

        // An unchanged value skips redistribution, but the split is still validated below.
        if(bank != null && bank.value != value) {
            bank.value = value

            //redistribute the remaining percent over the banks after the edited one if in percent mode
            if (!amountMode) {
                var percentUsed: Float = 0f
                for (x in 0 until banks.size) {
                    // Banks are matched by their stored index, not by list position, because
                    // initBanks and onBankAdded insert at the front.
                    val xValue = banks.firstOrNull { it.index == x }?.value

                    if (x < pos) {
                        // Blank and "remainder" entries add nothing to the percent already used.
                        if (xValue.isNullOrBlank() || xValue == "remainder") {
                            //keep percent value
                        } else {
                            percentUsed += xValue.toFloat()
                        }
                    }
                    if (x == pos) {
                        if (value.isBlank() || value == "remainder") {
                            //keep percent value
                        } else {
                            percentUsed += value.toFloat()
                        }
                    }
                    if (x > pos) {
                        val banksLeft = banks.lastIndex - pos
                        // Redistributes what the edited bank and the banks before it leave over
                        // the banks after it, in stored index order. Example: 4 banks, pos 1, bank
                        // 0 at 30 and the new value 20 give percentUsed 50 and banksLeft 3 - 1 =
                        // 2, so each later bank gets 25. With 3 later banks, 50 / 3 is floored to
                        // 16.66 for each but the last.
                        val percentToAllocate = (100f - percentUsed) / banksLeft
                        //split it evenly on the following banks, rounding down
                        var dValue = BigDecimal((percentToAllocate).toString())
                            .setScale(2, BigDecimal.ROUND_FLOOR)

                        //check if last element has correct value
                        if (x == banks.lastIndex) {
                            // For the last bank, if the floored shares do not bring the total to
                            // exactly 100, it takes what the other shares leave. In the 3-bank
                            // example 50 + 3 * 16.66 = 99.98, so the last bank gets 16.68.
                            if ((percentUsed + (banksLeft * dValue.toFloat())) != 100f) {
                                dValue = BigDecimal((100f - percentUsed).toString())
                                    .subtract(dValue.multiply(BigDecimal(banksLeft - 1))).setScale(2, BigDecimal.ROUND_HALF_UP)
                            }
                        }

                        //Update bank
                        if(xValue != dValue.toString()){
                            banks.firstOrNull { it.index == x }?.value = dValue.toString()

                            (context as Activity).runOnUiThread {
                                adapter?.notifyItemChanged(x)
                            }
                        }
                    }
                }
            }
        }

        distribution = validate(amountMode, banks)
        updateErrorMessage()
    }

    private fun onEditClick(index: Int){
        // The bank is removed before navigating. It comes back only if an account is later posted
        // to submitResult.
        accountModel.setUpdateResult(banks.find { it.index == index }?.allocation?.bankAccount)
        banks = removeAndShift(index, banks)
        navigateToAddBank()
    }

    private fun alertDialog(index: Int) {
        val titleTV = TextView(activity)
        titleTV.setPadding(30,30,30,20)
        titleTV.setTextColor(Color.BLACK)
        titleTV.textSize = 18f
        titleTV.text = "Are you sure you want to remove this bank account?"
        AlertDialog.Builder(activity)
            .setCustomTitle( titleTV)
            .setNegativeButton(
                getString(R.string.cancel)
            ){ dialog, _ ->
                dialog.cancel()
            }
            .setPositiveButton(
                getString(R.string.remove)
            ){ _, _ ->
                banks = removeAndShift(index, banks)
                adapter?.notifyItemRemoved(index)
                adapter?.notifyItemRangeChanged(index, banks.size - index)
                distribution = validate(amountMode, banks)
                updateErrorMessage()
            }
            .show()
    }

    private fun onBankAdded(newBank: BankAccount){
        val minNewAmount = suggestedPayDistribution.minNewAmount ?: "0"
        // New banks go to the front. Their index is the current item count, so it stays clear of
        // the existing indices 0..n-1. In amount mode they start at minNewAmount, as updateBankValues
        // gives them.
        banks.add(0, BankEntry(
            newBank.bankName,
            if (amountMode) minNewAmount else "remainder",
            adapter?.itemCount ?: 0,
            PayAllocation(
                id = "user-created-id",
                bankAccount = newBank,
                amountAllocation = AmountRange(
                    minValue = minNewAmount,
                    value = minNewAmount,
                    maxValue = suggestedPayDistribution.maxNewAmount
                )
            )
        ))

        //Reset recorded bank
        accountModel.setSubmitResult(null)
        refreshAdapter()
    }

    private fun setFocusListener(view: View){
        // Replaces any existing focus listener on the view, and hides the keyboard when the field
        // loses focus.
        view.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                hideKeyboard(view)
            }
        }
    }

    /**
     * value holds a number as text, blank, or "remainder". index is the key the adapter callbacks
     * use to find the entry.
     */
    class BankEntry(
        val bankName: String,
        var value: String,
        var index: Int,
        val allocation: PayAllocation
    )

    //===========================================================================//

    enum class AllocationError {
        NO_REMAINDER,
        PERCENT_DO_NOT_ADD_UP,
        VALUE_INCORRECT,
        MORE_THAN_ONE_REMAINDER,
        FIRST_BANK_REMAINDER,
        PERCENT_REMAINDER_NOT_100
    }

    companion object{
        private fun hideKeyboard(view: View) {
            val inputMethodManager = view.context.getSystemService(
                Activity.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                view.windowToken, 0
            )
        }
    }
}

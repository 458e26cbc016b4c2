/*
 * Shows the banks of a suggested pay distribution as an editable list, and lets the user split pay
 * between them by fixed amounts or by percent. The distribution comes from the activity-scoped
 * AccountModel and is copied into bankList, which feeds a BankSplitAdapter. The adapter reports
 * edits, edit clicks and remove clicks back through function references. Each value change, and
 * each confirm, runs validateAllocations, which sets errorCode and the error fields that
 * updateErrorMessage then shows. Confirm submits the allocations through AccountModel and moves on
 * to the connecting screen.
 */
package com.belsaro.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.belsaro.api.requests.AllocationRequest
import com.belsaro.api.requests.PayDistributionRequest
import com.belsaro.api.models.AllocationType
import com.belsaro.api.models.AllocationValue
import com.belsaro.api.models.BankAllocation
import com.belsaro.api.models.BankInfo
import com.belsaro.api.models.PayDistribution
import com.belsaro.viewmodels.AccountModel
import com.belsaro.helpers.SafeGridLayoutManager
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.RoundingMode

class DataPartnerSplitBanksFragment : Fragment() {
	private var recyclerView: RecyclerView? = null
	private var adapter: BankSplitAdapter? = null
	/**
	 * Kept in descending position order. Loaded entries and added banks are both inserted at index
	 * 0 with the highest position so far, and removals shift the later positions down. The adapter
	 * shares this list and addresses rows by position, not by list index.
	 */
	private var bankList: MutableList<BankEntry> = ArrayList()
	/**
	 * Holds one of the AllocationError codes. errorBankName and errorBankValue below it are only
	 * read for MINIMUM and MAXIMUM.
	 */
	private var errorCode: Int = 0
	private var errorBankName: String? = null
	private var errorBankValue: String? = null
	private lateinit var accountModel: AccountModel
	private lateinit var suggestedPayDistribution: PayDistribution
	/**
	 * Decides both which allocation value is shown and how validateAllocations checks it. The
	 * adapter gets this value when it is built, so every change goes through setAmountMode, which
	 * rebuilds the adapter.
	 */
	private var amountMode = true
	private var modeSwitchEnabled = true
	private var maxBanks = 20
	/**
	 * The fragment instance survives the trip to the add-bank screen while its view does not. This
	 * flag keeps a user's mode choice from being reset to the suggested one when the view is
	 * rebuilt.
	 */
	private var firstLoad = true

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_data_partner_payment_distribution_bank_list, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		ViewCompat.setTranslationZ(view, 1f)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		accountModel =
			ViewModelProviders.of(activity!! as BelsaroMainActivity).get(
				AccountModel::class.java
			)

		// Expects accountDetails to already hold a pay distribution, or the not-null assertion
		// throws.
		suggestedPayDistribution = accountModel.accountDetails.value?.payDistribution!!
		maxBanks = suggestedPayDistribution.maxBankCount ?: 20

		// The amount/percent toggle appears only when the first allocation offers both kinds of
		// value. Otherwise the mode follows whichever kind exists, and the toggle buttons are
		// hidden.
		modeSwitchEnabled = suggestedPayDistribution.allocations?.get(0)?.amount != null &&
				suggestedPayDistribution.allocations?.get(0)?.percent != null
		if (firstLoad) {
			amountMode = if (modeSwitchEnabled) {
				suggestedPayDistribution.allocationType == AllocationType.AMOUNT
			} else {
				suggestedPayDistribution.allocations?.get(0)?.amount != null
			}
		}

		requireView().run {
			findViewById<ConstraintLayout>(R.id.toolbarBackHolder).setOnClickListener {
				this@DataPartnerSplitBanksFragment.view?.findNavController()?.popBackStack()
			}
			findViewById<Button>(R.id.pdsConfirm).setOnClickListener {
				onConfirmClick()
			}
			findViewById<Button>(R.id.ammountButton).apply {
				if (!modeSwitchEnabled) visibility = View.GONE
				setOnClickListener {
					amountMode = true
					updateBankValues()
					setAmountMode(true)
				}
			}
			findViewById<Button>(R.id.percentButton).apply {
				if (!modeSwitchEnabled) visibility = View.GONE
				setOnClickListener {
					amountMode = false
					updateBankValues()
					setAmountMode(false)
				}
			}
			populateBankList()
			findViewById<Button>(R.id.addBankButton).apply {
				setOnClickListener {
					onAddBankClick()
				}
				// Computed once per view creation. It shows the add button only when the
				// distribution allows adding and bankList is below maxBanks, for example 3 banks
				// under the default limit of 20.
				val allowBankAdd =
					suggestedPayDistribution.allowAddBank != null && suggestedPayDistribution.allowAddBank!! &&
							maxBanks > bankList.size
				visibility = if (allowBankAdd) {
					View.VISIBLE
				} else {
					View.GONE
				}
			}

			adapter = createAdapter()

			findViewById<RecyclerView>(R.id.bankInputList).apply {
				layoutManager = SafeGridLayoutManager(context)
				adapter = this@DataPartnerSplitBanksFragment.adapter
				recyclerView = this
				// With no item animator, the single-row notifyItemChanged calls from percent
				// redistribution redraw rows without change animations.
				itemAnimator = null
			}

			setAmountMode(amountMode)
		}

		// A bank chosen on the add-bank screen comes back through selectedBank and is added to the
		// list. Null values are ignored.
		accountModel.selectedBank.observe(viewLifecycleOwner, Observer<BankInfo> { bank ->
			bank?.let { onBankAdded(it) }
		})

		// Set after the setup above, so only the very first pass picks the mode from the suggested
		// distribution.
		firstLoad = false
	}

	/**
	 * Passes the shared bankList itself, so edits made here are what the adapter shows after a
	 * notify.
	 */
	private fun createAdapter(): BankSplitAdapter {
		return BankSplitAdapter(
			bankList,
			::onValueChangedCallback,
			amountMode,
			::onEditClick,
			::alertDialog,
			maxBanks,
			::setFocusListener
		)
	}

	/**
	 * Runs only while the list is empty, so entries edited before leaving for the add-bank screen
	 * are kept. Each allocation gets its index as position and is inserted at the front.
	 * Allocations A, B, C become [C(2), B(1), A(0)].
	 */
	private fun populateBankList() {
		if (bankList.isEmpty()) {
			suggestedPayDistribution.allocations!!.toMutableList().forEachIndexed { index, allocation ->
				val bankName = allocation.bank.name
				var sugVal = "remainder"
				if (amountMode) {
					allocation.amount?.value?.let { sugVal = it }
				}
				if (!amountMode) {
					allocation.percent?.value?.let { sugVal = it }
				}
				// Drops a ".00" such as "150.00" to "150". Values with other decimals are left as
				// they are.
				sugVal = sugVal.replace(".00", "")
				bankList.add(0,
					BankEntry(
						bankName,
						sugVal,
						index,
						allocation
					)
				)
			}
		}
	}

	/**
	 * Runs on a mode switch and replaces every typed value with the allocation's own value for the
	 * new mode. A missing value becomes "remainder".
	 */
	private fun updateBankValues() {
		for (bank in bankList) {
			val resultVal =
				if (amountMode) {
					// Banks added here carry the "user-created-id" marker. In amount mode they
					// restart from the distribution's default value, or "0".
					if (bank.allocation.id == "user-created-id") suggestedPayDistribution.defaultValue ?: "0"
					else bank.allocation.amount?.value?.replace(".00", "") ?: "remainder"
				} else {
					bank.allocation.percent?.value?.replace(".00", "") ?: "remainder"
				}
			bank.value = resultVal
		}
	}

	private fun navigateToAddBank() {
		this@DataPartnerSplitBanksFragment.view?.findNavController()
			?.navigate(R.id.action_dataPartnerPDSFragment_to_dataPartnerAddBankFragment)
	}

	/**
	 * Called after an entry is removed, so positions stay contiguous. Removing position 1 from
	 * positions 0, 1, 2 turns 2 into 1.
	 */
	private fun decrementPositionsFrom(index: Int) {
		bankList.forEach {
			if (it.position >= index) {
				it.position--
			}
		}
	}

	/**
	 * Sends one request per entry, all tagged with the current mode. The allocation is looked up
	 * by bank name, so the first entry with that name supplies the id and bank.
	 */
	private fun buildAllocationRequests(): Array<AllocationRequest> {
		val allocItems = mutableListOf<AllocationRequest>()
		val mode = if (amountMode) "amount" else "percent"
		for (item in bankList) {
			val filtered = findAllocationByBank(item.bankName)
			filtered?.let {
				allocItems.add(
					AllocationRequest(
						filtered.id,
						filtered.bank,
						mode,
						item.value
					)
				)
			}
		}
		return allocItems.toTypedArray()
	}

	private fun findAllocationByBank(bank: String): BankAllocation? {
		return bankList.find { it.bankName == bank }?.allocation
	}

	/**
	 * Writes the message for the current errorCode. Every error disables the confirm button and
	 * greys it out. OK restores the faded placeholder and enables the button.
	 */
	private fun updateErrorMessage() {
		val errorHolder: TextView = requireView().findViewById(R.id.errorMessageHolder)

		when (errorCode) {
			AllocationError.NO_REMAINDER -> {
				errorHolder.text = getString(R.string.pds_allocation_error_no_remainder)
				showErrorState()
			}
			AllocationError.MORE_THAN_ONE_REMAINDER -> {
				errorHolder.text = getString(R.string.pds_allocation_error_more_then_one_remainder)
				showErrorState()
			}
			AllocationError.PERCENT_TOTAL -> {
				errorHolder.text = getString(R.string.pds_allocation_error_percent)
				showErrorState()
			}
			AllocationError.MINIMUM -> {
				errorHolder.text = getString(R.string.pds_allocation_error_minimum, errorBankName, errorBankValue)
				showErrorState()
			}
			AllocationError.MAXIMUM -> {
				errorHolder.text = getString(R.string.pds_allocation_error_maximum, errorBankName, errorBankValue)
				showErrorState()
			}
			AllocationError.NOT_ALLOWED -> {
				errorHolder.text = getString(R.string.pds_allocation_error_not_allowed)
				showErrorState()
			}
			AllocationError.FIRST_REMAINDER -> {
				errorHolder.text = getString(R.string.pds_allocation_error_first_remainder)
				showErrorState()
			}
			else -> {
				errorHolder.text = getString(R.string.pds_allocation_error_placeholder)
				errorHolder.setTextColor(Color.BLACK)
				errorHolder.alpha = 0.3f
				requireView().findViewById<Button>(R.id.pdsConfirm).run {
					isEnabled = true
					view?.resources?.let {
						setBackgroundColor(
							it.getColor(R.color.colorAccent)
						)
					}
				}
			}
		}
	}

	private fun showErrorState() {
		val errorHolder: TextView = requireView().findViewById(R.id.errorMessageHolder)
		errorHolder.setTextColor(Color.RED)
		errorHolder.alpha = 1f
		requireView().findViewById<Button>(R.id.pdsConfirm).run {
			isEnabled = false
			view?.resources?.let {
				setBackgroundColor(
					it.getColor(R.color.colorGrey30)
				)
			}
		}
	}

	/**
	 * Stores the mode and highlights the matching toggle button. The rebuild in refreshAdapter
	 * then makes the rows use the new mode.
	 */
	private fun setAmountMode(amountModeFlag: Boolean) {
		this.amountMode = amountModeFlag
		requireView().findViewById<Button>(R.id.ammountButton).run {
			alpha = if (amountModeFlag) 1f else 0.3f
		}
		requireView().findViewById<Button>(R.id.percentButton).run {
			alpha = if (amountModeFlag) 0.3f else 1f
		}
		refreshAdapter()
	}

	/**
	 * Replaces the adapter rather than updating it, because the mode is fixed at construction. It
	 * also clears any error shown, since errorCode is reset to OK.
	 */
	private fun refreshAdapter() {
		adapter = createAdapter()
		recyclerView?.adapter = adapter
		adapter?.notifyDataSetChanged()
		errorCode = AllocationError.OK
		updateErrorMessage()
	}

	/**
	 * Checks every entry and returns false on any rule broken. Each later check overwrites
	 * errorCode, so when several fail the message shown is, from strongest, MINIMUM, MAXIMUM,
	 * MORE_THAN_ONE_REMAINDER, NO_REMAINDER, PERCENT_TOTAL, NOT_ALLOWED, then FIRST_REMAINDER. A
	 * blank value counts as a remainder.
	 */
	private fun validateAllocations(): Boolean {
		var result = true
		var firstIsRemainder = false
		var countOfRemainders = 0
		var countOfItems = 0
		var totalValue = 0f
		var tooSmallErr = false
		var tooBigErr = false
		var localErrName: String? = null
		var localErrVal: String? = null
		bankList.forEach {
			val rules = it.allocation
			countOfItems++
			if (it.value == "remainder" || it.value.isBlank()) {
				countOfRemainders++
				if (it.position == 0 && amountMode) firstIsRemainder = true
			} else {
				// Only numeric entries add to the total, so in percent mode 50, 30 and a remainder
				// give a total of 80.
				totalValue += it.value.toFloat()
				if (amountMode) {
					val amountMin = rules.amount?.min
					if (!amountMin.isNullOrBlank() && it.value.toFloat() < amountMin.toFloat() && it.value.toFloat() != 0f) {
						tooSmallErr = true
						// When several banks fail, the message names the last one checked; a bank over its
						// maximum does not replace it.
						localErrName = it.bankName
						localErrVal = amountMin
					}
					val amountMax = rules.amount?.max
					if (!amountMax.isNullOrBlank() && it.value.toFloat() > amountMax.toFloat() && !tooSmallErr) {
						tooBigErr = true
						localErrName = it.bankName
						localErrVal = amountMax
					}
				} else {
					val percentMin = rules.percent?.min
					if (!percentMin.isNullOrBlank() && it.value.toFloat() < percentMin.toFloat()) {
						tooSmallErr = true
						localErrName = it.bankName
						localErrVal = percentMin
					}
					val percentMax = rules.percent?.max
					if (!percentMax.isNullOrBlank() && it.value.toFloat() > percentMax.toFloat() && !tooSmallErr) {
						tooBigErr = true
						localErrName = it.bankName
						localErrVal = percentMax
					}
				}
			}
		}
		// In amount mode the remainder may not sit at position 0, which is the first allocation
		// loaded.
		if (firstIsRemainder) {
			errorCode = AllocationError.FIRST_REMAINDER
			result = false
		}
		// Amount mode needs at least two banks, one of them the remainder.
		if (countOfItems == 1 && amountMode) {
			errorCode = AllocationError.NOT_ALLOWED
			result = false
		}
		// The 100 percent total is not enforced when exactly one entry is the remainder. It is
		// compared in hundredths, so float rounding does not fail a total of 100.
		if (Math.round(totalValue * 100) != 10000 && !amountMode && countOfRemainders != 1) {
			errorCode = AllocationError.PERCENT_TOTAL
			result = false
		}
		if (countOfRemainders == 0 && amountMode) {
			errorCode = AllocationError.NO_REMAINDER
			result = false
		}
		if (countOfRemainders > 1) {
			errorCode = AllocationError.MORE_THAN_ONE_REMAINDER
			result = false
		}
		if (tooBigErr) {
			errorCode = AllocationError.MAXIMUM
			errorBankName = localErrName
			errorBankValue = localErrVal
			result = false
		}
		if (tooSmallErr) {
			errorCode = AllocationError.MINIMUM
			errorBankName = localErrName
			errorBankValue = localErrVal
			result = false
		}
		if (result) {
			errorCode = AllocationError.OK
		}
		return result
	}

	/**
	 * Called by the adapter with the row's position as index. In percent mode, each entry after
	 * the edited one gets an equal share of what is left. For example, with four banks and
	 * position 0 set to 40, positions 1 to 3 each become 20.00.
	 */
	private fun onValueChangedCallback(bankName: String, newValue: String, index: Int) {
		val changedValue = bankList.find { it.position == index }!!
		if (changedValue.value != newValue) {
			changedValue.value = newValue
			if (!amountMode) {
				var collectedVal = 0f
				// Walks positions rather than list order, looking each one up by position, because
				// bankList is stored in reverse.
				for (i in 0 until bankList.size) {
					val itemAtIndex = bankList.find {it.position == i}?.value
					if (i < index) collectedVal += if (itemAtIndex.isNullOrBlank() || itemAtIndex == "remainder") 0f else itemAtIndex.toFloat()
					if (i == index) collectedVal += if (newValue.isNotBlank() && newValue != "remainder") newValue.toFloat() else 0f
					if (i > index) {
						// collectedVal only sums positions up to the edited one, so every later
						// entry gets the same floored share. Here 60 / 3 = 20.00.
						val bigVal = BigDecimal(((100f - collectedVal) / (bankList.lastIndex - index)).toString())
						var result = bigVal.setScale(2, RoundingMode.FLOOR)
						// The last entry takes the rounding slack. In the example 0 + 33.33 * 3 =
						// 99.99 is not 100, so it becomes 100 - 2 * 33.33 = 33.34 and the shares add up to 100.
						if (i == bankList.lastIndex) {
							if (collectedVal + (result.toFloat() * (bankList.lastIndex - index)) != 100f) result = BigDecimal((100f - collectedVal).toString())
								.subtract(result.multiply(BigDecimal(bankList.lastIndex - index - 1))).setScale(2, RoundingMode.HALF_UP)
						}
						// Only rows whose text actually changes are written back and notified.
						// This keeps other rows from being redrawn needlessly.
						if (itemAtIndex != result.toString()) {
							bankList.find {it.position == i}?.value = result.toString()
							(context as Activity).runOnUiThread {
								adapter?.notifyItemChanged(i)
							}
						}
					}
				}
			}
		}
		validateAllocations()
		updateErrorMessage()
	}

	/**
	 * Takes the entry out of the list and hands its bank to AccountModel before opening the
	 * add-bank screen. The bank is expected to come back through the selectedBank observer as a
	 * new entry.
	 */
	private fun onEditClick(index: Int) {
		val clickedBankStub = bankList.find { it.position == index }
		accountModel.selectBank(clickedBankStub?.allocation?.bank)
		bankList.remove(clickedBankStub)
		decrementPositionsFrom(index)
		navigateToAddBank()
	}

	private fun alertDialog(index: Int) {
		val title = TextView(activity)
		title.setPadding(30, 30, 30, 20)
		title.setTextColor(Color.BLACK)
		title.textSize = 18f
		title.text = "Are you sure you want to remove this bank account?"
		val builder: AlertDialog.Builder =
			AlertDialog.Builder(activity)
				.setCustomTitle(title)
				.setNegativeButton(
					getString(R.string.cancel)
				) { dialog: DialogInterface, _ ->
					dialog.cancel()
				}.setPositiveButton(
					getString(R.string.remove)
				) { _: DialogInterface, _: Int ->
					removeBankAt(index)
				}
		builder.show()
	}

	/**
	 * Finds the entry by its position, then closes the gap so later positions still match adapter
	 * rows.
	 */
	private fun removeBankAt(index: Int) {
		val removedBank = bankList.find { it.position == index }
		bankList.remove(removedBank)
		decrementPositionsFrom(index)
		adapter?.notifyDataSetChanged()
	}

	private fun hideKeyboard(view: View) {
		val imm: InputMethodManager = view.context.getSystemService(
			Context.INPUT_METHOD_SERVICE
		) as InputMethodManager
		imm.hideSoftInputFromWindow(view.windowToken, 0)
	}

	/**
	 * Given to the adapter for its input views, so the keyboard closes when a field loses focus.
	 */
	private fun setFocusListener(view: View) {
		view.setOnFocusChangeListener { _: View, hasFocus: Boolean ->
			if (!hasFocus) {
				hideKeyboard(view)
			}
		}
	}

	private fun onAddBankClick() {
		navigateToAddBank()
	}

	/**
	 * The new bank goes to the front of the list with the next free position, taken from the
	 * adapter's current count. It starts at the default value in amount mode, or as the remainder
	 * in percent mode.
	 */
	private fun onBankAdded(bank: BankInfo) {
		val defaultVal = suggestedPayDistribution.defaultValue ?: "0"
		bankList.add(0,
			BankEntry(
				bank.name,
				if (amountMode) defaultVal else "remainder",
				adapter?.itemCount ?: 0,
			BankAllocation(
					"user-created-id",
					bank,
					AllocationValue(defaultVal, defaultVal, suggestedPayDistribution.totalAmount)
				)
			)
		)
		// Clears the stored bank info before the adapter is rebuilt with the new entry.
		accountModel.setBankInfo(null)
		refreshAdapter()
	}

	private fun onConfirmClick() {
		// Duplicate bank names keep their first entry. New banks go to the front, so the latest
		// entry for a name wins. The others go as a removed bank does.
		bankList.filter { entry -> bankList.first { it.bankName == entry.bankName } !== entry }.forEach { removeBankAt(it.position) }
		// Validation runs again on the de-duplicated list, and the error message is refreshed
		// whether or not it passes.
		val validateResult = validateAllocations()
		updateErrorMessage()
		if (validateResult) {
			val accountId = accountModel.accountDetails.value?.accountId
			// The saved pay distribution config is expected to be present, or the not-null
			// assertion throws.
			val payDistributionConfig = Belsaro.getInstance().config.payDistributionConfig!!
			val extendedConfig = PayDistributionRequest(
				payDistributionConfig,
				buildAllocationRequests()
			)
			accountModel.connectAccount(accountId.toString(), extendedConfig)
			view?.findNavController()
				?.navigate(R.id.action_dataPartnerPDSFragment_to_dataPartnerConnectingFragment2)
		}
	}

	/**
	 * Gson names are given for each field. value holds either a number as text, "remainder", or a
	 * blank string, which validation also treats as a remainder.
	 */
	internal class BankEntry(
		@SerializedName("bankName") val bankName: String,
		@SerializedName("value") var value: String,
		@SerializedName("position") var position: Int,
		@SerializedName("allocation") val allocation: BankAllocation
	)
	/**
	 * Codes stored in errorCode. OK is the only value that enables confirm.
	 */
	object AllocationError {
		const val OK = 0
		const val NO_REMAINDER = 1
		const val PERCENT_TOTAL = 2
		const val MAXIMUM = 3
		const val MINIMUM = 4
		const val MORE_THAN_ONE_REMAINDER = 5
		const val NOT_ALLOWED = 6
		const val FIRST_REMAINDER = 7
	}
}

/*
 * Shows one editable row per bank in a split of payouts, where each row's value is either a dollar
 * amount or a percentage, chosen once by isAmountSelected. Binding fills the title, account and
 * formatted value, shows edit and remove buttons by row kind, then attaches a TextWatcher. The
 * watcher normalises what the user types and reports it through onValueChangedCallback as (bank
 * name, value without "$" or "%", position). A blank value is reported as "remainder". In percent
 * mode a row is capped at 100 minus the sum of the rows above it. Rows at or past allocationLimit
 * are shown read-only.
 */
package com.belsaro.adapters

import android.graphics.Color
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belsaro.R
import com.belsaro.fragments.PDSSplitBanks.DataPartnerSplitBanksFragment
import java.util.Locale

class BankSplitAdapter(
    private val bankValueList: List<DataPartnerSplitBanksFragment.BankEntry>,
    private val onValueChangedCallback: (String, String, Int) -> Unit,
    private val isAmountSelected: Boolean,
    private val onEditClick: (Int) -> Unit,
    private val onRemoveClick: (Int) -> Unit,
    private val allocationLimit: Int,
    private val setFocusListener: (View) -> Unit
) : RecyclerView.Adapter<BankSplitAdapter.BankSplitViewHolder>()
{
	class BankSplitViewHolder(itemView: View) :
		RecyclerView.ViewHolder(itemView) {
		val titleView: TextView = itemView.findViewById(R.id.bankTitle)
		val accountView: TextView = itemView.findViewById(R.id.bankAccount)
		val amountInput: EditText = itemView.findViewById(R.id.textInput)
		val editButton: Button = itemView.findViewById(R.id.edit)
		val removeButton: Button = itemView.findViewById(R.id.remove)
        val iconView: ImageView = itemView.findViewById(R.id.icon)
        /**
         * Holds the listener this holder attached last, so the next bind can detach it before
         * reusing the field for another row.
         */
        var watcher: TextWatcher? = null
	}

	override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BankSplitViewHolder {
		val view = LayoutInflater.from(parent.context)
			.inflate(R.layout.bank_division_input, parent, false)
		return BankSplitViewHolder(view)
	}

	override fun getItemCount(): Int = bankValueList.size

	// The read-only last row has its own view type, so its holder is never reused for an editable row.
	override fun getItemViewType(position: Int): Int = if (position+1 >= allocationLimit) 1 else 0

	override fun onBindViewHolder(holder: BankSplitViewHolder, position: Int) {
		// Rows are matched by their own index field, not by list order, and no row is bound when
		// no entry has that index.
		val bankItem = bankValueList.firstOrNull { it.index == position }

		if (bankItem != null) {
            val isLast = position+1 >= allocationLimit

			holder.titleView.text = bankItem.allocation.bankAccount.bankName
			holder.accountView.text = bankItem.allocation.bankAccount.accountNumber

			// Any ".00" is removed, so "12.00" shows as "$12" or "12%", while "remainder" becomes
			// an empty field.
			val value = bankItem.value.replace(".00", "")
			val valueText =
                when {
                    value != "remainder" ->
                        if (isAmountSelected) "$$value" else "$value%"

                    else -> ""
                }

            // This is called on every bind, so the listener sees recycled fields again.
            setFocusListener(holder.amountInput)
			holder.watcher?.let { holder.amountInput.removeTextChangedListener(it) }
			holder.amountInput.setText(valueText)

            val allocation = bankItem.allocation

            holder.accountView.visibility = View.VISIBLE
            holder.editButton.visibility = View.GONE
            holder.removeButton.visibility = View.GONE
            // New banks hide the account number and offer edit and remove. Other banks offer
            // remove on every row except the first, and no buttons on the first.
            if (allocation.bankAccount.isNewBank == true) {
                holder.accountView.visibility = View.GONE
                holder.editButton.visibility = View.VISIBLE
                holder.removeButton.visibility = View.VISIBLE
                holder.editButton.setOnClickListener {
                        onEditClick(position)
                }
                holder.removeButton.setOnClickListener {
                        onRemoveClick(position)
                }
            }
            else if (holder.layoutPosition != 0) {
                holder.editButton.visibility = View.GONE
                holder.removeButton.visibility = View.VISIBLE
                holder.removeButton.setOnClickListener {
                        onRemoveClick(position)
                }
            }

			// This watcher is attached after setText above, and the one of the holder's earlier row was
			// removed before it, so filling in the bound value does not report a change.
			holder.amountInput.addTextChangedListener(object : TextWatcher {
				override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {}

				override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {}

				override fun afterTextChanged(s: Editable?) {
                    // An emptied field hands the row back to the remainder.
                    if (s.isNullOrBlank()) {
                        onValueChangedCallback(allocation.bankAccount.bankName, "remainder", position)
                        return
                    }

                    if (isAmountSelected) {
                        // Text that is no number (a lone "." or a letter) clears the field, so the
                        // row takes the remainder.
                        if (s.toString().replace("$", "").let { it.isNotEmpty() && it.toFloatOrNull() == null }) {
                            holder.amountInput.setText("")
                            return
                        }
                        // Typing into an empty field such as "5" rewrites it as "$5" with the
                        // cursor at the end. That setText runs this watcher again, and the nested
                        // call takes the "$" branch below.
                        if (!s.toString().startsWith("$")) {
                            holder.amountInput.setText("$${s.toString()}")
                            Selection.setSelection(holder.amountInput.editableText, holder.amountInput.editableText.length)
                            onValueChangedCallback(allocation.bankAccount.bankName, s.toString(), position)
                            return
                        }
                        else {
                            onValueChangedCallback(allocation.bankAccount.bankName, s.toString().replace("$", ""), position)
                            // A lone "$" left after deleting digits clears the field, and the
                            // nested call then reports "remainder".
                            if (s.toString().length == 1) {
                                holder.amountInput.setText("")
                            }
                            return
                        }
                    }

                    // In percent mode the "%" is stripped before checking the number, and put back
                    // once the value is final.
                    var text = s.toString()
                    if (text.endsWith("%")) {
                        text = text.replace("%", "")
                    }
                    // Percentage still available after the rows above this one
                    val percentAvailable = 100F - getTotalPercentUntilPosition(position)
                    // A number is capped and rounded here. If rows above use 70, typing "45"
                    // becomes "30.0%". "12.3456" becomes "12.35%" under the root locale, so the
                    // decimal point stays a dot. Text that is not a number is cleared.
                    if (text != "remainder") {
                        if (text.toFloatOrNull() != null) {
                            if (text.toFloat() > percentAvailable) {
                                text = percentAvailable.toString()
                            }
                            if (text.substringAfter(".", "").length > 2) {
                                text = "%.2f".format(Locale.ROOT, text.toFloat()).replace(".00", "")
                            }
                            text += "%"
                        }
                        else {
                            text = ""
                        }
                    }

                    val valueText = text.replace("%", "")
                    // The field is rewritten only when the text changed, which ends the cycle of
                    // setText calls that run this watcher again. The cursor goes just before the
                    // trailing "%" so typing continues on the number.
                    if (text != s.toString()) {
                        holder.amountInput.setText(text)
                        if(holder.amountInput.editableText.count() > 0) {
                            Selection.setSelection(holder.amountInput.editableText, holder.amountInput.editableText.length - 1)
                        }
                    }
                    // The reported value carries no "%", for example "30.0" in the capped case
                    // above.
                    onValueChangedCallback(allocation.bankAccount.bankName, valueText, position)
                }
			}.also { holder.watcher = it })

            // The row at the allocation limit is shown read-only
            if (isLast) {
                holder.amountInput.isFocusable = false
                holder.amountInput.isEnabled = false
                holder.amountInput.isCursorVisible = false
                holder.amountInput.keyListener = null
                holder.amountInput.setBackgroundColor(Color.TRANSPARENT)
                holder.titleView.setTextColor(holder.itemView.resources.getColor(R.color.colorGrey30))
                holder.iconView.setBackgroundColor(holder.itemView.resources.getColor(R.color.colorGrey3))
                holder.iconView.setColorFilter(holder.itemView.resources.getColor(R.color.colorGrey30))
            }
		}
	}

    // Sums the values of all rows before the given position, skipping blank and "remainder" rows
    private fun getTotalPercentUntilPosition(position: Int): Float {
        // Rows with no value or "remainder" add nothing, so values "20", "remainder", "30" above
        // position 3 give 50.
        var percent = 0f
        for (i in 0 until itemCount) {
            if (i < position) {
                val bankItem = bankValueList.firstOrNull { it.index == i }
                val value = bankItem?.value
                if (value.isNullOrBlank() || value == "remainder") {
                    percent += 0f
                }
                else {
                    percent += value.toFloat()
                }
            }
        }
        return percent
    }
}

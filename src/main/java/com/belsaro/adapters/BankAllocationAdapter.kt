/*
 * Shows a list of PayAllocation entries as RecyclerView rows, each with the bank name and either a
 * dollar amount or a percentage. Row 0 carries a "new" label and, when editVisible is set, an edit
 * button that calls onEditPress. Rows at or past maxAllocationCount hide their value and are
 * labelled as removed. Number text comes from the holder's companion formatAmount.
 */
package com.belsaro.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsaro.R
import com.belsaro.api.model.PayAllocation

class BankAllocationAdapter(
    private val bankAllocations: List<PayAllocation>,
    private val onEditPress: () -> Unit,
    private val maxAllocationCount: Int,
    private val amountValues: Boolean,
    private val editVisible: Boolean
) : RecyclerView.Adapter<BankAllocationAdapter.BankAllocationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankAllocationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.allocation_list_item, parent, false)
        return BankAllocationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bankAllocations.size
    }

    override fun onBindViewHolder(holder: BankAllocationViewHolder, position: Int) {
        val bankAllocation = bankAllocations[position]

        // Holders are recycled, so rows other than 0 must set the label and edit button back to
        // GONE; otherwise a reused row-0 holder would keep them.
        if (position == 0) {
            holder.label.visibility = View.VISIBLE
            holder.label.text = holder.itemView.resources.getText(R.string.label_new)
            holder.editButton.setOnClickListener {
                onEditPress()
            }

            if (editVisible) {
                holder.editButton.visibility = View.VISIBLE
            } else {
                holder.editButton.visibility = View.GONE
            }
        } else {
            holder.label.visibility = View.GONE
            holder.editButton.visibility = View.GONE
        }

        holder.title.text = bankAllocation.bankAccount.bankName

        if (amountValues) {
            val amount = bankAllocation.amountAllocation?.value
            // The text "remainder" is shown as it is because formatAmount would throw
            // NumberFormatException on it; a null value reaches formatAmount and shows as "$0".
            if (amount == "remainder") {
                holder.amount.text = amount
            } else {
                holder.amount.text = "$${BankAllocationViewHolder.formatAmount(amount)}"
            }
        } else {
            val percentage = bankAllocation.percentAllocation?.value
            if (percentage == "remainder") {
                holder.amount.text = percentage
            } else {
                holder.amount.text = "${BankAllocationViewHolder.formatAmount(percentage)}%"
            }
        }

        // With maxAllocationCount 2, positions 0 and 1 keep their values and position 2 onward
        // reads as removed; at 0, row 0's "new" label is overwritten.
        if (position >= maxAllocationCount) {
            holder.amount.visibility = View.GONE
            holder.label.visibility = View.VISIBLE
            holder.label.text = holder.itemView.resources.getText(R.string.label_removed)
        } else {
            holder.amount.visibility = View.VISIBLE
            // The title is reset from bankName above on every bind, so the colon is added once and
            // never piles up on a reused holder.
            holder.title.text = "${holder.title.text as String}:"
        }
    }

    class BankAllocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.bankAllocationTitle)
        val amount: TextView = itemView.findViewById(R.id.bankAmount)
        val label: TextView = itemView.findViewById(R.id.bankAllocationLabel)
        val editButton: Button = itemView.findViewById(R.id.bankAllocationEditButton)

        companion object {
            // A null input becomes 0, and non-numeric text throws from toFloat. The value is
            // rounded to a whole number in the default locale, so "1250.6" gives "1251".
            fun formatAmount(input: String?): String {
                val amount = input?.toFloat() ?: 0f
                return String.format("%.0f", amount)
            }
        }
    }
}

/*
 * Shows or hides the user-consent section according to the shared Belsaro config flag, and when it
 * is shown fills its headings and texts with the configured company name. updateConsentOptions
 * also builds the second consent text from the permission mapping, producing one phrase for each
 * label-and-type pair backed by a requested permission and joining the phrases with ". ". The
 * layout is inflated once at construction, and every view lookup in updateConsentOptions depends
 * on that.
 */
package com.belsaro.components

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belsaro.Belsaro
import com.belsaro.R
import com.belsaro.api.model.Permission
import com.belsaro.helpers.PermissionsHelper
import com.belsaro.helpers.PermissionsHelper.TripleThirdComparator

internal class ConsentOptions(context: Context, attrs: AttributeSet):
    LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.consent_options, this)
    }

    @SuppressLint("SetTextI18n")
    fun updateConsentOptions(permissionsMapping: Map<String?, Permission>, permissions: Array<String>) {
        if (Belsaro.getInstance().config.showUserConsentOptions) {
            val companyName = Belsaro.getInstance().config.companyName
            permissionsMapping.let {
                // With an empty mapping consentText2 keeps whatever text it already had, while the
                // headings below are still filled.
                if (it.isNotEmpty()) {
                    val view = findViewById<AppCompatTextView>(R.id.consentText2)
                    // Keeps only requested permission names that have an entry in the mapping, so
                    // unknown names add no phrase.
                    val filtered = permissions.filter { permission -> it[permission] != null }.toTypedArray()
                    val labels = it.values.map { it.label }.distinct()
                    val types = it.values.map { it.type }.distinct()
                    // Crosses every label with every type, so 2 labels and 3 types give 6 triples
                    // before filtering. Pairs without a matching filtered permission are dropped,
                    // and the third element is used only to order the phrases before it is
                    // discarded.
                    val allCombinations = labels.flatMap { label ->
                        types.map { type -> Triple(label, type, PermissionsHelper.getPermissionLevel(it, type, label)) }
                    }.filter { item ->
                        PermissionsHelper.containsPermission(filtered, it, item.first, item.second)
                    }.sortedWith(TripleThirdComparator()).map { (label, type, _) ->
                        "${type.capitalize()} ${PermissionsHelper.joinPermissionLabels(filtered, it, type, label)} $label"
                    }
                    view.text = allCombinations.joinToString(". ")
                }
            }
            this.visibility = VISIBLE
            val option2 = findViewById<ConstraintLayout>(R.id.option2)
            option2.visibility = VISIBLE
            val headingLine1 = findViewById<AppCompatTextView>(R.id.consentHeading1)
            headingLine1.text = context.getString(R.string.user_consent_option_heading1)
            val headingLine2 = findViewById<AppCompatTextView>(R.id.consentHeading2)
            headingLine2.text = context.getString(R.string.user_consent_option_heading2, companyName).capitalize()
            val consentText = findViewById<AppCompatTextView>(R.id.consentText1)
            consentText.text = context.getString(R.string.user_consent_option_text1, companyName)
        } else {
            this.visibility = GONE
            // option2 is hidden separately from this view, so both must be set in each branch.
            val option2 = findViewById<ConstraintLayout>(R.id.option2)
            option2.visibility = GONE
        }
    }
}

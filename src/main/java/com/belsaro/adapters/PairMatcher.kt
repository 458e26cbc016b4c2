/*
 * Decides whether an auth field is visible for the current field values; matches only delegates to
 * matchesAny.
 */
package com.belsaro.adapters

import com.belsaro.api.model.InstitutionList.Institution

object PairMatcher {
    private fun matchesAny(
        pair: Pair<String, Institution.AuthField>,
        fieldValuesMap: Map<String, String>
    ): Boolean {
        val showWhen = pair.second.showWhen
        return showWhen?.let {
            // A null showWhen shows the field and an empty one hides it; otherwise one matching
            // entry is enough.
            if (showWhen.isEmpty()) false
            else showWhen.any { it.value?.contains(fieldValuesMap[it.key]) == true }
        } ?: true
    }

    fun matches(
        pair: Pair<String, Institution.AuthField>,
        fieldValuesMap: Map<String, String>
    ): Boolean {
        return matchesAny(pair, fieldValuesMap)
    }
}

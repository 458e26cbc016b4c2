/*
 * Underlines every occurrence of a phrase in a TextView and makes the whole view run the handler
 * on click. Without a match, the text and listener stay untouched.
 */
package com.belsaro.helpers

import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.widget.TextView

fun underlineClickableText(tv: TextView, textToUnderLine: String, clickHandler: () -> Unit) {
    val fullText = tv.text.toString()
    var matchStart = fullText.indexOf(textToUnderLine, 0)

    val spannable = SpannableString(tv.text)
    var searchFrom = 0
    while (searchFrom < fullText.length && matchStart != -1) {

        matchStart = fullText.indexOf(textToUnderLine, searchFrom)
        if (matchStart == -1)
            break
        else {
            spannable.setSpan(UnderlineSpan(), matchStart, matchStart + textToUnderLine.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv.setText(spannable, TextView.BufferType.SPANNABLE)
            tv.setOnClickListener {
                clickHandler()
            }
        }
        // Stepping one past the match start finds overlapping occurrences: "aa" in "aaa" is
        // underlined at 0 and at 1.
        searchFrom = matchStart + 1
    }
}

package com.belsaro.helpers

import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.widget.TextView

fun underlineClickableText(tv: TextView, textToUnderLine: String, clickHandler: () -> Unit) {
    val tvt = tv.text.toString()
    var ofe = tvt.indexOf(textToUnderLine, 0)

    val wordToSpan = SpannableString(tv.text)
    var ofs = 0
    while (ofs < tvt.length && ofe != -1) {

        ofe = tvt.indexOf(textToUnderLine, ofs)
        if (ofe == -1)
            break
        else {
            wordToSpan.setSpan(UnderlineSpan(), ofe, ofe + textToUnderLine.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv.setText(wordToSpan, TextView.BufferType.SPANNABLE)
            // The listener covers the whole TextView and is set only if a match exists.
            tv.setOnClickListener {
                clickHandler()
            }
        }
        // Advancing by one instead of the match length also spans overlapping matches; "aa" in
        // "aaa" is underlined at 0 and 1.
        ofs = ofe + 1
    }
}

/*
 * Turns an EditText's right compound drawable into a clear button that shows only while the field
 * has focus. The image is captured once. Focus changes and text edits both recheck whether it
 * shows. A release inside the right padding area empties the text, drops focus and hides the soft
 * keyboard. The caller's focus callback runs after each icon update.
 */
package com.belsaro.helpers

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun EditText.attachClearButton(onFocusChange: ((v: View, hasFocus: Boolean) -> Unit)?) {
    // Index 2 is the right drawable; without one, no listeners are attached at all.
    val clearButtonImage = compoundDrawables[2] ?: return

    fun updateClearIcon() {
        setCompoundDrawables(null, null, if (isFocused) clearButtonImage else null, null)
    }

    fun clearText() {
        text.clear()
        setCompoundDrawables(null, null, null, null)
        clearFocus()

        (this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
    }

    // Sets the starting state, so an unfocused field begins without the icon.
    updateClearIcon()

    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            updateClearIcon()
        }
    })

    setOnFocusChangeListener { v, hasFocus ->
        updateClearIcon()
        onFocusChange?.invoke(v, hasFocus)
    }

    // Touches on the right drawable area are consumed while the clear icon shows; releasing there
    // clears the text.
    setOnTouchListener { v, event ->
        if (v is EditText) {
            // totalPaddingRight includes the drawable's width, so this region covers the icon.
            if (v.compoundDrawables[2] != null && event.x >= v.width - v.totalPaddingRight) {
                if (event.action == MotionEvent.ACTION_UP) {
                    clearText()
                }
                return@setOnTouchListener true
            }
        }
        return@setOnTouchListener false
    }
}

/*
 * An edit text that runs the default context-menu handling first. It then checks whether the
 * action was paste and, if so, looks at the listener set through setOnCutCopyPasteListener.
 */
package com.belsaro.helpers

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class EditTextWithPasteListener : AppCompatEditText {

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle)


    interface OnCutCopyPasteListener {

    }

    /**
     * The superclass's consumed flag is returned unchanged, so the paste check runs only after the
     * text has already changed.
     */
    override fun onTextContextMenuItem(id: Int): Boolean {
        val consumed = super.onTextContextMenuItem(id)
        when (id) {
            android.R.id.paste -> {
                listener?.run { }
            }
        }
        return consumed;
    }

    fun setOnCutCopyPasteListener(listener: OnCutCopyPasteListener) {
        this.listener = listener
    }

    private var listener: OnCutCopyPasteListener? = null
}

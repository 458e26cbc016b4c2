/*
 * Dialog button handler that cancels its dialog; a null dialog does nothing.
 */
package com.belsaro.fragments

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
    }
}

package com.belsaro.helpers

import android.content.DialogInterface
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows a message with an icon and a single OK button, which runs onOk and closes the dialog.
 */
fun showAlertDialogWithOkButton(
    activity: AppCompatActivity,
    message: String,
    @DrawableRes iconRes: Int,
    onOk: (DialogInterface, Int) -> Unit
) {
    AlertDialog.Builder(activity)
        .setIcon(iconRes)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, onOk)
        .show()
}

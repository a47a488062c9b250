package com.example.adminschool.popup_message_dialog.listener;

import android.app.Dialog;

/** Called when an alert's dismiss button is pressed; by default it closes the dialog. */
public class OnDialogButtonClickListener {
    /**
     * Override to act on the press; calling super still closes.
     */
    public void onDismissClicked(Dialog dialog) {
        dialog.dismiss();
    }
}

/*
 * Neutral-button handler for login error dialogs; its click adds nothing beyond the dismissal
 * AlertDialog performs itself.
 */
package com.vellatra.recocmsdemo;

import android.content.DialogInterface;

class LoginDialogListener implements DialogInterface.OnClickListener {

    final LoginActivity activity;

    LoginDialogListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}

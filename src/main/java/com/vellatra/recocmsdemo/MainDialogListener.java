/*
 * Neutral-button handler for main-screen error dialogs; its click adds nothing beyond
 * AlertDialog's own dismissal, and dismiss listeners still fire.
 */
package com.vellatra.recocmsdemo;

import android.content.DialogInterface;

class MainDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}

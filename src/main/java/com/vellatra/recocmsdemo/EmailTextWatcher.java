package com.vellatra.recocmsdemo;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button while the email field has text, and hides it when the field is empty.
 */
class EmailTextWatcher implements TextWatcher {

    final LoginActivity activity;

    EmailTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        View button = this.activity.findViewById(R.id.loginClearButton);
        button.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }
}

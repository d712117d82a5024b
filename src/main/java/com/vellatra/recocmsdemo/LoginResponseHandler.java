/*
 * Turns the login API reply into either a stored session or an error dialog on the LoginActivity.
 * A reply with code 0 stores the email and the demo app key under the keys that LoginActivity and
 * MainActivity read back, then opens the main screen.
 */
package com.vellatra.recocmsdemo;

import android.widget.EditText;

import com.vellatra.client.ClientException;
import com.vellatra.client.HttpResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseHandler implements HttpResponseCallback {

    final LoginActivity activity;

    LoginResponseHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(ClientException exception) {
        // 네트워크 오류, dialog 띄움
        this.activity.showErrorDialog(R.string.dialog_message_api);
    }

    @Override
    public void onSuccess(String response) {
        // 응답 코드가 0이면 앱키 저장 후 MainActivity로 이동, 아니면 dialog 띄움
        try {
            JSONObject resObj = new JSONObject(response);
            int code = resObj.getInt("code");
            // For example, a reply {"code":0,"data":{"demo_appkey":"K"}} saves K, while {"code":2}
            // shows the API error dialog.
            if (code != 0) {
                // Login fails.
                this.activity.showErrorDialog(R.string.dialog_message_api);
            }
            else {
                String appKey = resObj.getJSONObject("data").getString("demo_appkey");
                EditText emailText = (EditText) this.activity.findViewById(R.id.loginEmailEditText);
                // The email is read from the field when the reply arrives, not taken from the
                // value that was sent.
                String email = emailText.getText().toString();
                this.activity.prefs.save("cms_email", email);
                this.activity.prefs.save("app_key", appKey);
                this.activity.openMainActivity();
            }

        } catch (JSONException e) {
            // Malformed JSON or a missing field is a failed login too.
            e.printStackTrace();
            this.activity.showErrorDialog(R.string.dialog_message_api);
        }
    }
}

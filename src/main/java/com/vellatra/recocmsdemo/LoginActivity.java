package com.vellatra.recocmsdemo;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.vellatra.client.HttpRequestBuilder;
import com.vellatra.recocmsdemo.prefs.PreferenceStore;

import io.fabric.sdk.android.Fabric;

/**
 * Login screen. It skips to MainActivity when an email and an app key are both stored. Otherwise
 * it posts the entered credentials to fetch an app key.
 */
public class LoginActivity extends AppCompatActivity {

    PreferenceStore prefs;

    /**
     * Package-visible because LoginResponseHandler also calls it. The neutral button only closes
     * the dialog.
     */
    void showErrorDialog (int resId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(resId);
        alertDialog.setNeutralButton(R.string.dialog_button_text, new LoginDialogListener(this));
        alertDialog.create().show();
    }

    private void sendLoginRequest () {

        String email = ((EditText)findViewById(R.id.loginEmailEditText)).getText().toString();
        String pw = ((EditText)findViewById(R.id.loginPwEditText)).getText().toString();

        final String url = "https://api.example/v1/get_demo_appkey";

        // HttpRequestManager keeps the first context it gets, so the application context is passed
        // rather than this activity.
        HttpRequestBuilder builder = new HttpRequestBuilder(getApplicationContext(), new LoginResponseHandler(this), url);
        // This content type matches the form encoding Volley applies to getParams in the POST
        // body.
        builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        builder.addParam("email", email);
        builder.addParam("password", pw);
        builder.send();
    }

    /**
     * Package-visible for LoginResponseHandler. finish() removes the login screen from the back
     * stack.
     */
    final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void onClearButtonClicked(View v) {
        ((EditText)findViewById(R.id.loginEmailEditText)).setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_login);

        // The file name and the keys cms_email and app_key must match those used in MainActivity,
        // NotificationActivity and LoginResponseHandler.
        prefs = new PreferenceStore(getApplicationContext(), "CMSDemoPref");

        // 이전에 사용한 이메일 주소와 앱키가 존재하면 login을 skip하고, MainActivity로 이동
        String cmsEmail = prefs.load("cms_email", "");
        String appKey = prefs.load("app_key", "");
        // Both values must be non-empty. A stored email without a key still shows the login form.
        if (!cmsEmail.equals("") && !appKey.equals("")) {
            openMainActivity();
        }

        ((EditText)findViewById(R.id.loginEmailEditText)).addTextChangedListener(new EmailTextWatcher(this));
        Button button = (Button)findViewById(R.id.loginClearButton);
        // 저장된 이메일이 있으면 clear 버튼 표시
        if (cmsEmail.length() != 0) {
            button.setVisibility(View.VISIBLE);
        }
    }

    public void onLoginButtonClicked(View v) {
        // 사용자가 입력한 이메일 주소와 비밀번호가 둘 다 유효한지 확인
        String cmsEmail = ((EditText)findViewById(R.id.loginEmailEditText)).getText().toString();
        String cmsPw = ((EditText)findViewById(R.id.loginPwEditText)).getText().toString();

        if (cmsEmail.length() == 0 || cmsPw.length() == 0) { // 이메일 주소나 비밀번호가 빈공간인 경우, 에러 메세지 창을 띄움
            showErrorDialog(R.string.dialog_message_fields);
        }
        else { // 이메일 주소와 비밀번호가 모두 존재할 경우
            // bluetooth 확인 -> bluetooth가 disable일 경우 error message 표시
            BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
            // A device with no Bluetooth adapter (null) is let through. Only an adapter that
            // exists but is disabled blocks the login.
            if(bta != null && !bta.isEnabled()) {
                // disabled bluetooth
                showErrorDialog(R.string.dialog_message_bluetooth);
            }
            else {
                // 유효한 블루투스 어댑터일 경우, network 확인
                ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // No active network and a network that is not yet connected both count as offline.
                if(networkInfo == null || !networkInfo.isConnected()) {
                    // network가 연결되지 않았을 경우, error message 표시
                    showErrorDialog(R.string.dialog_message_network);
                }
                else {
                    // email 주소와 password 전송 -> server에서 api key를 전송받음.
                    // response 값을 확인해서 에러 발생 시 에러 메세지 표시.
                    sendLoginRequest();
                }
            }
        }
    }
}

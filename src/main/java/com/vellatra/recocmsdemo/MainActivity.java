/*
 * Main screen shown after login. It loads the saved email and demo app key, displays them, asks
 * for coarse location on Android 6.0 and later, and on the start button creates the
 * RECOIntelligence instance with the app key and closes itself. If either saved value is empty, it
 * shows an error dialog whose dismissal opens LoginActivity. The preference file and keys are
 * shared with the login screens. The RECOIntelligence field is set only by the start button, so
 * the pause and resume calls act on it only after that.
 */
package com.vellatra.recocmsdemo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.vellatra.recocmsdemo.prefs.PreferenceStore;
import com.vellatra.recocmsdemo.recointelligence.CMSDemoRecoIntelligenceService;
import com.vellatra.recointelligence.RECOIntelligence;

public class MainActivity extends Activity {

    private RECOIntelligence recoIntelligence;
    private PreferenceStore prefs;
    /**
     * Final with a constant initializer, so it is a compile-time constant and can serve as a
     * switch case in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 9999;


    private void requestLocationPermission() {
        // Runtime permission requests exist only from API 23; on older versions the manifest grant
        // applies at install.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
	            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
            }
        }
    }

    /**
     * Returns the shown dialog so a caller can attach a dismiss listener to it.
     */
    private AlertDialog showErrorDialog (int resId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(resId);
        alertDialog.setNeutralButton(R.string.dialog_button_text, new MainDialogListener(this));
        return alertDialog.show();
    }

    private void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = new PreferenceStore(getApplicationContext(), "CMSDemoPref");

        // 이메일 주소와 앱키가 존재하는지 확인 -> 존재하지 않는다면 어떤 이유에서든 Login Activity로 넘어간다.
        String cmsEmail = prefs.load("cms_email", "");
        String appKey = prefs.load("app_key", "");
	    Log.e("Hello", cmsEmail);
        if (!cmsEmail.equals("") && !appKey.equals("")) {
	        // do nothing
        }
        else {
            // The login screen opens once the dialog is closed, so the dialog outlives no screen.
            showErrorDialog(R.string.dialog_message_no_info).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    openLoginActivity();
                }
            });
        }

        // These lines still run when the saved values are missing, so the labels show empty values
        // behind the error dialog.
        TextView emailTextView = (TextView)findViewById(R.id.emailText);
        TextView appKeyTextView = (TextView)findViewById(R.id.appkeyText);
        emailTextView.setText("CMS 계정:\n" + cmsEmail);
        appKeyTextView.setText("데모용 앱키:\n" + appKey);

        requestLocationPermission();
    }

    @Override
    protected void onPause() {
        if (recoIntelligence != null) {
            recoIntelligence.pause();
        }
        // Pauses before the superclass call, the mirror of onResume, which resumes after it.
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case permissionRequestCode:
                // An empty result array, which a cancelled request yields, is checked before
                // indexing; every outcome ends at the break.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	            {
		            // idle
	            }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (recoIntelligence != null) {
            recoIntelligence.resume();
        }
    }

    public void onStartButtonClicked(View v) {
        // bluetooth 확인 -> bluetooth가 disable일 경우 error message 표시
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, so only an adapter that exists and is
        // switched off blocks the start.
        if(bta != null && !bta.isEnabled()) {
            // disabled bluetooth
            showErrorDialog(R.string.dialog_message_bluetooth);
        }
        else {
            // 유효한 블루투스 어댑터일 경우, network 확인
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                // network가 연결되지 않았을 경우, error message 표시
                showErrorDialog(R.string.dialog_message_network);
            }
            else {
                // 앱키를 이용해서 RECOIntelligence 객체 초기화
                recoIntelligence = RECOIntelligence.getInstance(getApplicationContext(), CMSDemoRecoIntelligenceService.class,
                        prefs.load("app_key", ""));
                recoIntelligence.resume();

                // 메인화면 종료
                finish();
            }
        }
    }

}

/*
 * Signs a user in by mobile number and password, then routes them to a home screen chosen by user
 * type. onCreate asks for network permissions first. initView then restores the remembered number
 * from a private preference file and attaches listeners. After that, every keystroke or checkbox
 * change rewrites that file through managePrefs. The login button runs validateFields, which calls
 * loginUser only when both fields are filled and the number has at least eleven characters. The
 * reply comes back to onSuccess or onFailure; on success the user fields are stored in
 * PrefsManager before the next activity starts and this one finishes.
 */
package com.vallavik.reliefmonitoring.Activities.General;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavik.reliefmonitoring.Activities.Ngo.NgoMainActivity;
import com.vallavik.reliefmonitoring.Activities.Store.OrgNewActivity;
import com.vallavik.reliefmonitoring.Activities.Store.StoreMainActivity;
import com.vallavik.reliefmonitoring.Network.NetworkManager;
import com.vallavik.reliefmonitoring.Network.ResponseListner;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;
import com.vallavik.reliefmonitoring.R;
import com.vallavik.reliefmonitoring.Utils.Constant;
import com.vallavik.reliefmonitoring.Utils.Utilss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements TextWatcher, CheckBox.OnCheckedChangeListener, ResponseListner {

    /**
     * Private preference file and keys used only by the remember-me logic; the session values
     * written after login go through PrefsManager instead.
     */
    private static final String PREF_NAME = "prefs";
    private static final String KEY_REMEMBER = "remember";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASS = "password";

    SharedPreferences prefs;
    /**
     * Editor kept for the activity's lifetime so managePrefs can reuse it and call apply on every
     * event.
     */
    SharedPreferences.Editor prefsEditor;

    EditText numberInput;
    EditText passwordInput;
    Button forgotCredButton;
    Button loginButton;
    TextView registerLink;
    CheckBox rememberMeCheckBox;

    /**
     * Number as submitted by the last loginUser call.
     */
    String userNumber;
    private ProgressDialog dialog;


    /**
     * Collects only the listed permissions not yet granted and asks for all of them in one request
     * with code 100. This class does not read the outcome of that request.
     */
    private void getPermissions() {
        int permissionCheck1 = checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        int permissionCheck = checkCallingOrSelfPermission(Manifest.permission.INTERNET);
        int permissionCheck2 = checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
        int permissionCheck3 = checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE);
        int permissionCheck4 = checkCallingOrSelfPermission(Manifest.permission.CHANGE_NETWORK_STATE);
        List<String> permissions = new ArrayList<String>();

        if (permissionCheck1 != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.INTERNET);
        }
        if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (permissionCheck3 != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
        }
        if (permissionCheck4 != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CHANGE_NETWORK_STATE);
        }
        if (permissionCheck4 != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CHANGE_NETWORK_STATE);
        }

        // requestPermissions exists only from API 23, hence the version check here as well as the
        // one in onCreate.
        if (!permissions.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] params = permissions.toArray(new String[permissions.size()]);
            requestPermissions(params, 100);
        }
    }

    private void initView() {
        // Non-cancelable spinner, so the user cannot dismiss it while a request runs; onSuccess
        // and onFailure both dismiss it.
        dialog = new ProgressDialog(this, R.style.MyTheme2);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        registerLink = (TextView) findViewById(R.id.registerBtn);
        numberInput = (EditText) findViewById(R.id.emailET);
        passwordInput = (EditText) findViewById(R.id.passwordET);
        forgotCredButton = (Button) findViewById(R.id.forgetCredBtn);
        rememberMeCheckBox = (CheckBox) findViewById(R.id.rememberMeCheckBox);

        prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        prefsEditor = prefs.edit();

        if (prefs.getBoolean(KEY_REMEMBER, false)) {
            rememberMeCheckBox.setChecked(true);

        } else {
            rememberMeCheckBox.setChecked(false);

        }

        // Text and checkbox state are restored before the listeners are attached. Restoring
        // therefore does not trigger managePrefs, which would otherwise rewrite the stored values
        // while the screen is still being set up.
        numberInput.setText(prefs.getString(KEY_USERNAME, ""));
        passwordInput.setText(prefs.getString(KEY_PASS, ""));

        numberInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        rememberMeCheckBox.setOnCheckedChangeListener(this);

        loginButton = (Button) findViewById(R.id.loginBtn);
    }

    /**
     * Sends the USER_LOGIN form with an empty token, since no session exists yet. Request type "1"
     * is how onSuccess recognises this reply.
     */
    private void loginUser() {

        userNumber = numberInput.getText().toString();
        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("process", "USER_LOGIN");
        params.put("useremail", userNumber);
        params.put("loginpassword", passwordInput.getText().toString());
        params.put("plattype", Constant.plattype);
        new NetworkManager(this, this, "1", Constant.HomeUrl, params, "");

    }

    /**
     * Keeps the stored state in line with the checkbox: when checked it stores the trimmed number
     * and the flag, and when unchecked it clears all three keys. apply writes in the background,
     * so calling this on every keystroke does not block the UI thread.
     */
    private void managePrefs() {
        if (rememberMeCheckBox.isChecked()) {
            // Only the number is remembered; the password is never kept on the device.
            prefsEditor.putString(KEY_USERNAME, numberInput.getText().toString().trim());
            prefsEditor.remove(KEY_PASS);
            prefsEditor.putBoolean(KEY_REMEMBER, true);
        } else {
            prefsEditor.putBoolean(KEY_REMEMBER, false);
            prefsEditor.remove(KEY_PASS);
            prefsEditor.remove(KEY_USERNAME);
        }
        prefsEditor.apply();
    }

    /**
     * Checks run in order and stop at the first failure, each shown as an error dialog. Length is
     * only a minimum: "0300123456" (10 characters) gets the format hint, while any 11-character
     * entry passes even if it holds non-digits.
     */
    private void validateFields() {
        Utilss.hideKeyboard(this);
        if (numberInput.getText().toString().equals("")) {

            Utilss.showErrorDialog(LoginActivity.this, "Mobile Number is *mandatory!");
        } else if (passwordInput.getText().toString().equals("")) {
            Utilss.showErrorDialog(LoginActivity.this, "Password is *mandatory!");

        } else if (numberInput.getText().toString().length() < 11) {
            Utilss.showErrorDialog(LoginActivity.this, "03xx3xx3xxx");
        } else {
            loginUser();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // getPermissions is also guarded inside; this outer check skips the whole collection on
        // releases before runtime permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermissions();
        }

        initView();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateFields();
            }
        });

        forgotCredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotCredActivity.class);
                startActivity(intent);
            }
        });

        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Both this and afterTextChanged call managePrefs, so each edit writes the preferences twice
     * with the same values.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        managePrefs();
    }

    @Override
    public void afterTextChanged(Editable s) {
        managePrefs();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        managePrefs();
    }

    @Override
    public void onFailure(String error, String request_type) {
        // Dismissing first leaves only the error dialog on screen; the fields keep their content
        // so the user can retry.
        dialog.dismiss();
        Utilss.showErrorDialog(this, error);

    }

    /**
     * Only a reply tagged "1" with rescode "1" signs the user in; any other rescode shows the
     * server message in a dialog. The data field is one pipe-separated string read by index, so it
     * must hold at least ten fields because index 9 is read. For example, "A|12|T|q|N|e|f|g|h|2"
     * stores UserName A, UserId 12, UserToken T, UserNumber N and UserType 2, which opens
     * StoreMainActivity.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onSuccess(JSONObject result, String request_type) {
        // the response carries the user token, so only the result code is logged
        Log.e("LoginResponse", result.optString("rescode"));
        dialog.dismiss();
        try {
            if (request_type.equals("1")) {
                if (result.getString("rescode").equals("1")) {

                    final String message = result.getString("message");
                    String userRecord = result.getString("data");
                    // The pipe is escaped because split takes a regular expression, in which a
                    // bare pipe means alternation.
                    String res[] = userRecord.split("\\|");

                    //1-userName
                    //2-UserId
                    //3-token
                    //5-userNumber
                    //10-userType
                    PrefsManager.write("UserName", res[0]);
                    PrefsManager.write("UserId", res[1]);
                    PrefsManager.write("UserToken", res[2]);
                    PrefsManager.write("UserNumber", res[4]);
                    PrefsManager.write("UserType", res[9]);

                    Log.e("user", PrefsManager.read("UserType", ""));
                    // islogin is written before the user type is checked, so it is set even when
                    // the type matches none of the branches below.
                    PrefsManager.write("islogin", "true");

                    String userType = PrefsManager.read("UserType", "");

                    // Types 1 and 2 wait 200 ms before showing the message and switching screens,
                    // while type 0 switches at once; in each case finish removes the login screen
                    // from the back stack. Any other type starts no screen, and the user stays
                    // here.
                    if (userType.equals("1")) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, message + "", Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(LoginActivity.this, NgoMainActivity.class);
                                startActivity(intent);
                                finish();

                            }
                        }, 200);
                    } else if (userType.equals("2")) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, message + "", Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(LoginActivity.this, StoreMainActivity.class);
                                startActivity(intent);
                                finish();

                            }
                        }, 200);

                    } else if (userType.equals("0")) {
                        Toast.makeText(LoginActivity.this, message + "", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(LoginActivity.this, OrgNewActivity.class);
                        startActivity(intent);
                        finish();
                    }


                } else {

                    Utilss.showErrorDialog(LoginActivity.this, result.getString("message"));
                }

            }
        } catch (JSONException e1) {
            // A missing rescode, message or data key ends here with only a stack trace; the
            // spinner was already dismissed above.
            e1.printStackTrace();
        }

    }
}

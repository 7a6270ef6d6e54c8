/*
 * Lets a logged-in user change their password. onCreate wires a form whose submit handler checks
 * the fields locally, then changePassword posts a CHANGE_PASSWORD request under tag "1" while a
 * blocking spinner is shown. The result comes back through onSuccess or onFailure, and both
 * dismiss the spinner first. A response with rescode "1" stops LocationService and sends the user
 * to LoginActivity after a short delay. Any other outcome leaves the user on this screen with an
 * error dialog.
 */
package com.vallavik.reliefmonitoring.Activities.General;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavik.reliefmonitoring.LocationService.LocationService;
import com.vallavik.reliefmonitoring.Network.NetworkManager;
import com.vallavik.reliefmonitoring.Network.ResponseListner;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;
import com.vallavik.reliefmonitoring.R;
import com.vallavik.reliefmonitoring.Utils.Constant;
import com.vallavik.reliefmonitoring.Utils.Utilss;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements ResponseListner {

    EditText currentPassword,newPassword,confirmPassword;
    Button submitButton;

    public ProgressDialog dialog;
    String userToken;
    String userId;
    String userType;
    String userName;


    /**
     * Builds the form map from the current field values. The user id is read from PrefsManager at
     * call time rather than from the userId field, and userToken goes in as the last constructor
     * argument.
     */
    private void changePassword() {
        // Shown before the request goes out, so the non-cancelable spinner covers the form until
        // one of the callbacks dismisses it.
        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("process", "CHANGE_PASSWORD");
        params.put("userid", PrefsManager.read("UserId",""));
        params.put("plattype", Constant.plattype);
        params.put("oldpassword", currentPassword.getText().toString());
        params.put("newpassword", newPassword.getText().toString());
        params.put("confirmpassword", confirmPassword.getText().toString());
        // Building the NetworkManager is the only step that starts the call.
        new NetworkManager(ChangePasswordActivity.this,this,"1", Constant.HomeUrl,params,userToken);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ImageView backBtn = (ImageView) findViewById(R.id.arrow);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            onBackPressed();
            }
        });

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Change Password");


        // The dialog is not cancelable, so once changePassword shows it, only onSuccess or
        // onFailure can dismiss it.
        dialog = new ProgressDialog(ChangePasswordActivity.this,R.style.MyTheme2);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        userName = PrefsManager.read("UserName", "");
        // Read once at creation; this is the token that changePassword later hands to
        // NetworkManager.
        userToken = PrefsManager.read("UserToken","");
        userId = PrefsManager.read("UserId","");
        userType = PrefsManager.read("UserType","");


        currentPassword = (EditText) findViewById(R.id.currentPasswordET);
        newPassword = (EditText) findViewById(R.id.newPasswordET);
        confirmPassword = (EditText) findViewById(R.id.confirmPasswordET);
        submitButton = (Button) findViewById(R.id.submitPasswordBtn);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, each shown as an error
                // dialog. Only emptiness and equality are tested. An empty confirm field is
                // therefore caught by the match check: new "abc" with confirm "" fails as
                // "Password doesn't match!".
                if(currentPassword.getText().toString().equals("")) {
                    Utilss.showErrorDialog(ChangePasswordActivity.this, "Current Password is *mandatory!");
                    return;
                }else if(newPassword.getText().toString().equals("")) {
                    Utilss.showErrorDialog(ChangePasswordActivity.this, "Password is *mandatory!");
                    return;
                }else if(!(newPassword.getText().toString().equals(confirmPassword.getText().toString())))  {
                    Utilss.showErrorDialog(ChangePasswordActivity.this, "Password doesn't match!");
                    return;
                }else{
                    changePassword();
                }
            }
        });

    }

    @Override
    public void onFailure(String error, String requestTag) {
        dialog.dismiss();
        Utilss.showErrorDialog(ChangePasswordActivity.this,error);
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String requestTag) {
        Log.e("PasswordChangeRes",jsonObject.toString());
        dialog.dismiss();
        // Only tag "1" is handled, which is the one request this screen sends. A response with any
        // other tag is ignored after the spinner is dismissed.
        if(requestTag.equals("1")){
            try {
                // getString throws JSONException if rescode or message is absent. The catch below
                // only prints the exception, so the user sees no message and stays on the form.
                String resCode = jsonObject.getString("rescode");
                if(resCode.equals("1")) {
                    Toast.makeText(ChangePasswordActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    // Runs 400 ms later, after the toast has been shown. It stops LocationService,
                    // opens LoginActivity and finishes this activity so that back does not return
                    // here.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            stopService(new Intent(ChangePasswordActivity.this, LocationService.class));
                            Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    }, 400);


                }else{
                    Utilss.showErrorDialog(ChangePasswordActivity.this, jsonObject.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

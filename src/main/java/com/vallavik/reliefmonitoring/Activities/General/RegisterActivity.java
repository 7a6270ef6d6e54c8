/*
 * Creates an account from a full name and a mobile number, then hands both to
 * SignupVerifyActivity. validateFields marks the first bad field with an inline error and only
 * then calls signUpUser, which posts an ADD_USER request without a token. onSuccess moves on only
 * when rescode is "1". Any other code, or a network failure, shows the server's message in a
 * dialog and leaves the form as it was.
 */
package com.vallavik.reliefmonitoring.Activities.General;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavik.reliefmonitoring.Network.NetworkManager;
import com.vallavik.reliefmonitoring.Network.ResponseListner;
import com.vallavik.reliefmonitoring.R;
import com.vallavik.reliefmonitoring.Utils.Constant;
import com.vallavik.reliefmonitoring.Utils.Utilss;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements ResponseListner {

    EditText fullNameField;
    EditText numberField;
    Button signUpButton;
    TextView loginLink;
    private ProgressDialog dialog;
    /**
     * Number as sent in the last request; it is passed on to the verification screen.
     */
    String userNumber;

    /**
     * The number is sent under the useremail key, as in the login form, and request type "1" marks
     * the reply for onSuccess.
     */
    private void signUpUser() {
        dialog.show();
        userNumber = numberField.getText().toString();

        Map<String, String> params = new HashMap<String, String>();
        params.put("process", "ADD_USER");
        params.put("loginusername", fullNameField.getText().toString());
        params.put("useremail", userNumber);
        params.put("plateformtype", Constant.plattype);

        new NetworkManager(this, this, "1", Constant.HomeUrl, params, "");
    }

    /**
     * Errors appear on the field itself rather than in a dialog, and checking stops at the first
     * failure. The length rule is a minimum of 11 characters, so "0300123456" gets the format hint
     * while any 11-character entry passes.
     */
    private void validateFields() {
        if (fullNameField.getText().toString().equals("")) {
            fullNameField.setError("FullName is *mandatory!");
        } else if (numberField.getText().toString().equals("")) {
            numberField.setError("Number is *mandatory!");
        } else if (numberField.getText().toString().length() < 11) {
            numberField.setError("03xx3xx3xxx");
        } else {
            signUpUser();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        dialog = new ProgressDialog(this, R.style.MyTheme2);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        fullNameField = (EditText) findViewById(R.id.fullNameSignUpET);
        numberField = (EditText) findViewById(R.id.emailSignUpET);

        signUpButton = (Button) findViewById(R.id.registerSignUpBtn);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateFields();
            }
        });

        loginLink = (TextView) findViewById(R.id.registerBtn);

        // Calling finish after starting LoginActivity keeps the register screen out of the back
        // stack.
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onFailure(String error, String request_type) {
        dialog.dismiss();
        Utilss.showErrorDialog(RegisterActivity.this, error);
    }

    @Override
    public void onSuccess(JSONObject result, String request_type) {
        Log.e("SignUpResponse", result.toString());
        dialog.dismiss();
        try {
            if (request_type.equals("1")) {
                if (result.getString("rescode").equals("1")) {

                    Toast.makeText(RegisterActivity.this, result.getString("message") + "", Toast.LENGTH_LONG).show();

                    // After 200 ms the verification screen opens with the number saved when the
                    // request was sent and the name read from the field at that moment.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(RegisterActivity.this, SignupVerifyActivity.class);
                            intent.putExtra("UseremailSignup", userNumber);
                            intent.putExtra("UsernameSignup", fullNameField.getText().toString());
                            startActivity(intent);
                            finish();

                        }
                    }, 200);

                } else {

                    Utilss.showErrorDialog(RegisterActivity.this, result.getString("message"));
                }

            }
        } catch (JSONException e1) {
            // Only a missing rescode or message lands here; the spinner has already been
            // dismissed.
            e1.printStackTrace();
        }
    }
}

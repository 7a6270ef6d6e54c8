/*
 * Joins a four-box code, checks it with the server, then sets the account password, all on one
 * screen that swaps layouts between the two steps. onCreate reads the user's number and name from
 * the launching intent, moves focus box by box, and sends the code as soon as the fourth box holds
 * one character. A good code hides the code layout and shows the password layout, and a good
 * password opens LoginActivity and finishes this screen. A 30-second countdown runs from onCreate;
 * when it ends, the label turns into a resend action, and a successful resend starts the countdown
 * again. Every request shows the shared spinner first, and both callbacks dismiss it.
 */
package com.vallavik.reliefmonitoring.Activities.General;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * Two-step signup screen: first the four-digit code sent to the number is checked, then the account
 * password is set. The requests answer through onSuccess and onFailure, which tell them apart by
 * the request tag "1", "2" or "3" (a resent code).
 */
public class SignupVerifyActivity extends AppCompatActivity implements ResponseListner {

    /**
     * Non-cancellable spinner shared by all three requests, so while a request is pending the user
     * cannot dismiss it; it closes only through onSuccess or onFailure.
     */
    private ProgressDialog dialog;

    LinearLayout verifyLayout, passwordLayout;
    EditText numberEditText, passwordEditText, confirmPasswordEditText;
    Button registerButton;

    /**
     * userNumber comes from the "UseremailSignup" extra and is sent as "useremail" in every
     * request, besides being shown in the prompt.
     */
    String userNumber,userName;

    TextView numberDisplayView, resendCodeView;
    EditText codeOneEditText, codeTwoEditText, codeThreeEditText, codeFourEditText;

    /**
     * Holds the four box contents joined in order, set just before verifyCode sends it.
     */
    String verificationCode;

    /**
     * Countdown working values: totalMillis is accumulatedMillis plus the timer's remaining time,
     * and only minutesLeft and secondsLeft reach the label.
     */
    int secondsLeft, minutesLeft, remainderMillis;
    long totalMillis = 0;
    long remainingMillis, accumulatedMillis;
    /**
     * Refers to the latest timer only; each startTimer call replaces it, and onDestroy cancels
     * whichever one it holds.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_verify);

        dialog = new ProgressDialog(SignupVerifyActivity.this, R.style.MyTheme2);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // getExtras() returning null would throw here, so the launching screen must pass these
        // extras.
        userNumber = getIntent().getExtras().getString("UseremailSignup");
        userName = getIntent().getExtras().getString("UsernameSignup");

        verifyLayout = (LinearLayout)findViewById(R.id.layoutOne);
        passwordLayout = (LinearLayout)findViewById(R.id.layoutTwo);

        numberEditText = (EditText)findViewById(R.id.emailText);
        numberEditText.setText(userNumber);
        passwordEditText = (EditText)findViewById(R.id.passwordEditText);
        confirmPasswordEditText = (EditText)findViewById(R.id.confirmPasswordEditText);

        registerButton = (Button)findViewById(R.id.registerVBtn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order and stop at the first failure, marking one field: empty
                // password, fewer than 6 characters, empty confirmation, then mismatch. For
                // example "abcdef" with "abcdeg" passes the first three and lands in the final
                // else; only equal passwords of 6 or more characters are sent.
                if (passwordEditText.getText().toString().equals("")){
                    passwordEditText.setError("Password is *mandatory!");
                }else if(passwordEditText.getText().toString().length()<6){
                    passwordEditText.setError("Password < 6");

                }else if(confirmPasswordEditText.getText().toString().equals("")){
                    confirmPasswordEditText.setError("Confirm password is *mandatory!");

                }else if(passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())){
                    dialog.show();
                    Map<String, String> signupParams = new HashMap<String, String>();
                    signupParams.put("process", "SET_PASSWORD");

                    signupParams.put("useremail", userNumber);
                    signupParams.put("newpassword", passwordEditText.getText().toString());
                    signupParams.put("confirmpassword",confirmPasswordEditText.getText().toString());
                    // Tag "2" sends the reply to the password branch of onSuccess; the last
                    // argument is an empty string where NgoRationDetail passes the stored user
                    // token.
                    new NetworkManager(SignupVerifyActivity.this, SignupVerifyActivity.this,"2", Constant.HomeUrl, signupParams,"");
                }else{
                    confirmPasswordEditText.setError("Password is not Matched!");
                }
            }
        });


        resendCodeView = (TextView) findViewById(R.id.resendCode);

        numberDisplayView = (TextView)findViewById(R.id.numberDisplayTV);
        numberDisplayView.setText("Enter the code we sent to  " + userNumber);

        codeOneEditText = (EditText)findViewById(R.id.codeOneET);
        codeTwoEditText = (EditText)findViewById(R.id.codeTwoET);
        codeThreeEditText = (EditText)findViewById(R.id.codeThreeET);
        codeFourEditText = (EditText)findViewById(R.id.codeFourET);

        codeOneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The test reads the box text, not s, and only moves focus forward; deleting a
                // character leaves focus where it is.
                if (codeOneEditText.getText().toString().length() == 1)
                {
                    codeTwoEditText.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        codeTwoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeTwoEditText.getText().toString().length() == 1)
                {
                    codeThreeEditText.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeThreeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeThreeEditText.getText().toString().length() == 1)
                {
                    codeFourEditText.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeFourEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (codeFourEditText.getText().toString().length() == 1)
                {
                    // Boxes are joined in screen order, so boxes holding 4, 0, 7, 1 give "4071";
                    // an empty earlier box gives a shorter string, which is still sent.
                    verificationCode = codeOneEditText.getText().toString() + codeTwoEditText.getText().toString() + codeThreeEditText.getText().toString() + codeFourEditText.getText().toString();
                    // Runs every time the fourth box becomes one character long, so clearing and
                    // retyping it sends another request.
                    verifyCode();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        startTimer();
    }



    /**
     * Sends the joined code with the number under tag "1"; the answer comes back through onSuccess
     * or onFailure.
     */
    private void verifyCode () {
        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("process", "NEW_ACCOUNT_VERIFICATION");

        params.put("useremail",userNumber);
        params.put("verificationcode",verificationCode );
        new NetworkManager(SignupVerifyActivity.this, SignupVerifyActivity.this,"1", Constant.HomeUrl, params,"");
    }



    @Override
    public void onFailure(String error, String requestTag) {
        dialog.dismiss();
        Utilss.showErrorDialog(SignupVerifyActivity.this, error);
    }

    @Override
    public void onSuccess(JSONObject serverResponse, String requestTag) {
        Log.e("SignupVerifyActivity", serverResponse.toString());
        dialog.dismiss();
        // Tags "1" (code), "2" (password) and "3" (resent code) are handled. For any other tag
        // this method just dismisses the spinner.
        if (requestTag.equals("1")) {

            try {
                // A "rescode" of "1" means success; any other value shows the server's message. A
                // missing key throws JSONException, which is only logged, after the spinner is
                // already gone.
                if (serverResponse.getString("rescode").equals("1")) {
                    Toast.makeText(SignupVerifyActivity.this, "" + serverResponse.getString("message"), Toast.LENGTH_LONG).show();

                    // The layout swap runs 200 ms later on the main thread, after the toast has
                    // been queued.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            verifyLayout.setVisibility(View.GONE);
                            passwordLayout.setVisibility(View.VISIBLE);
                        }
                    }, 200);


                } else {
                    Utilss.showErrorDialog(SignupVerifyActivity.this, serverResponse.getString("message"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (requestTag.equals("2")) {
            try {
                if (serverResponse.getString("rescode").equals("1")) {
                    Toast.makeText(SignupVerifyActivity.this, "" + serverResponse.getString("message"), Toast.LENGTH_LONG).show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Finishing after starting LoginActivity keeps the back key from
                            // returning to this screen.
                            Intent intent = new Intent(SignupVerifyActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 200);


                } else {
                    Utilss.showErrorDialog(SignupVerifyActivity.this, serverResponse.getString("message"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestTag.equals("3")) {
            try {
                if (serverResponse.getString("rescode").equals("1")) {
                    Toast.makeText(SignupVerifyActivity.this, "" + serverResponse.getString("message"), Toast.LENGTH_LONG).show();
                    // The countdown starts again, and Resend waits for its end.
                    resendCodeView.setOnClickListener(null);
                    startTimer();
                } else {
                    Utilss.showErrorDialog(SignupVerifyActivity.this, serverResponse.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void startTimer() {
        // Counts 30000 ms down in 1000 ms ticks. With 25400 ms left, totalMillis is 25400,
        // secondsLeft 25, minutesLeft 0, and the label reads "00:25".
        countDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                totalMillis = accumulatedMillis + remainingMillis;

                secondsLeft = (int) (totalMillis / 1000);
                minutesLeft = secondsLeft / 60;
                secondsLeft = secondsLeft % 60;
                remainderMillis = (int) (totalMillis % 1000);
                resendCodeView.setText("0" + minutesLeft + ":" + String.format("%02d", secondsLeft));
            }

            public void onFinish() {
                // When the countdown ends, the label becomes "Resend Code" and only then gets a
                // click listener, which asks for a new code under tag "3".
                resendCodeView.setText("Resend Code");
                resendCodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.show();
                        Map<String, String> params = new HashMap<String, String>();
                        // The resend posts the "ADD_USER" process again with the login name, the
                        // number and Constant.plattype.
                        params.put("process", "ADD_USER");
                        params.put("loginusername", userName);
                        params.put("useremail", userNumber);
                        params.put("plateformtype", Constant.plattype);
                        new NetworkManager(SignupVerifyActivity.this, SignupVerifyActivity.this, "3", Constant.HomeUrl, params, "");
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // The countdown must not outlive the screen whose views it updates.
        countDownTimer.cancel();
        super.onDestroy();
    }
}

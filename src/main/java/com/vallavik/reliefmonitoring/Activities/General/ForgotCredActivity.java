/*
 * Runs a forgotten-password flow on one screen. submitNumber sends FORGOT_PASSWORD under tag "1";
 * on rescode "1", onSuccess swaps numberLayout for resetLayout and shows the number. The
 * enter-code button makes the same swap locally, without a request. In the reset stage the four
 * digit boxes pass focus forward as each is filled. The reset button validates the boxes and
 * passwords before changePassword sends RESET_PASSWORD under tag "2", whose success opens
 * LoginActivity. Both requests share one non-cancelable spinner that the callbacks dismiss.
 */
package com.vallavik.reliefmonitoring.Activities.General;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
 * Password reset in two stages on one screen: numberLayout takes a mobile number, then resetLayout
 * takes the four-digit code and a new password.
 */
public class ForgotCredActivity extends AppCompatActivity implements ResponseListner {


    LinearLayout numberLayout,resetLayout;
    EditText numberInput;
    Button submitNumberButton;


    EditText newPasswordInput;
    EditText confirmPasswordInput;
    Button resetPasswordButton;

    private ProgressDialog dialog;

    /**
     * The watchers in onCreate move focus to the next box once a box holds exactly one character.
     */
    EditText codeDigitOne,codeDigitTwo,codeDigitThree,codeDigitFour;
    /**
     * Set by submitNumber or by the enter-code button, and sent as useremail in both requests.
     */
    String userNumber;
    /**
     * The four digit boxes joined in order; changePassword joins them again before sending, so a
     * digit corrected after the fourth box was filled is sent as corrected.
     */
    String verificationCode;

    /**
     * Joined with an extra " " before the number, so the shown text has two spaces between the
     * prefix and the number.
     */
    String codeMessagePrefix = "Enter the code we sent to ";
    TextView numberDisplay;

    Button enterCodeButton;

    /**
     * Sends tag "2" with an empty token, so onSuccess routes the response to the reset branch.
     */
    private void changePassword() {

        dialog.show();
        verificationCode = codeDigitOne.getText().toString() + codeDigitTwo.getText().toString() +
                codeDigitThree.getText().toString() + codeDigitFour.getText().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("process", "RESET_PASSWORD");
        params.put("useremail", userNumber);
        params.put("verificationcode", verificationCode);
        params.put("newpassword", newPasswordInput.getText().toString());
        params.put("confirmpassword", confirmPasswordInput.getText().toString());
        new NetworkManager(ForgotCredActivity.this,this,"2", Constant.HomeUrl,params,"");
    }

    /**
     * Must run after setContentView, because every findViewById here looks up the inflated layout.
     * onCreate calls it before attaching any listeners to these views.
     */
    private void initView() {
        dialog = new ProgressDialog(ForgotCredActivity.this,R.style.MyTheme2);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        numberLayout = (LinearLayout) findViewById(R.id.forgetLayoutOne);
        numberInput = (EditText) findViewById(R.id.emailET);
        submitNumberButton = (Button) findViewById(R.id.submitForCreBtn);

        resetLayout = (LinearLayout) findViewById(R.id.forgetLayoutTwo);
        newPasswordInput = (EditText) findViewById(R.id.passwordSecondET);
        confirmPasswordInput = (EditText) findViewById(R.id.confirmPasswordSecondET);
        resetPasswordButton = (Button) findViewById(R.id.changeforgetSecondBtn);

        codeDigitOne = (EditText) findViewById(R.id.codeOneET);
        codeDigitTwo = (EditText) findViewById(R.id.codeTwoET);
        codeDigitThree = (EditText) findViewById(R.id.codeThreeET);
        codeDigitFour = (EditText) findViewById(R.id.codeFourET);

        numberDisplay = (TextView) findViewById(R.id.numberDisplayTV);

    }

    /**
     * Asks the server to send a code, using tag "1". userNumber is stored before the call so the
     * success handler can show it on the code screen.
     */
    private void submitNumber() {

        userNumber  = numberInput.getText().toString();

        dialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("process", "FORGOT_PASSWORD");
        params.put("useremail", userNumber);
        params.put("platformtype", Constant.plattype);
        new NetworkManager(ForgotCredActivity.this,this,"1",Constant.HomeUrl,params,"");


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_cred);

        initView();

        submitNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilss.hideKeyboard(ForgotCredActivity.this);
                // Only emptiness and a length of at least 11 characters are checked, so the
                // content is not tested for digits. Errors are set on the field rather than shown
                // as a dialog. For example, a 10-character entry gets the error and an
                // 11-character one is sent.
                if(numberInput.getText().toString().equals("")){
                    numberInput.setError("Mobile Number is *mandatory!");
                }else if(numberInput.getText().toString().length()<11){
                    numberInput.setError("03xx3xx3xxx");
                }else{
                    submitNumber();
                }

            }
        });

       // Checks the four boxes in order, then the new password (non-empty, at least 6 characters),
       // then its confirmation. The first failure sets an error on that field and nothing is sent.
       // For example, all digits filled with password "abc12" stops at "Password < 6".
       resetPasswordButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
           if(codeDigitOne.getText().toString().equals("")){
               codeDigitOne.setError("First Digit is *mandatory!");
           }else if(codeDigitTwo.getText().toString().equals("")){
               codeDigitTwo.setError("Second Digit is *mandatory!");
           }else if(codeDigitThree.getText().toString().equals("")){
               codeDigitThree.setError("Third Digit is *mandatory!");
           }else if(codeDigitFour.getText().toString().equals("")){
               codeDigitFour.setError("Fourth Digit is *mandatory!");
           }else if(newPasswordInput.getText().toString().equals("")){
               newPasswordInput.setError("Password is *mandatory!");
           }else if(newPasswordInput.getText().toString().length()<6) {
               newPasswordInput.setError("Password < 6");
           }else if(confirmPasswordInput.getText().toString().equals("")){
               confirmPasswordInput.setError("Confirm password is *mandatory!");
           }else if(!(newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())))  {
               confirmPasswordInput.setError("Password is not matched!");
           }else{
               changePassword();
           }

           }
       });

        // Reads the field itself rather than the callback arguments. Typing one character moves
        // focus forward, while deleting back to empty leaves focus where it is.
        codeDigitOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               if(codeDigitOne.getText().toString().length()==1){
                   codeDigitTwo.requestFocus();
               }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same forward step, from the second box to the third.
        codeDigitTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(codeDigitTwo.getText().toString().length()==1){
                    codeDigitThree.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same forward step, from the third box to the fourth.
        codeDigitThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(codeDigitThree.getText().toString().length()==1){
                    codeDigitFour.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        codeDigitFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // When the last box is filled, the four boxes are joined into verificationCode and
                // focus jumps to the new password field.
                if(codeDigitFour.getText().toString().length()==1){
                  verificationCode = codeDigitOne.getText().toString()+codeDigitTwo.getText().toString()+
                          codeDigitThree.getText().toString() + codeDigitFour.getText().toString();

                    newPasswordInput.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // For users who already have a code: it switches to the reset stage without any request,
        // using the typed number as userNumber.
        enterCodeButton = (Button) findViewById(R.id.enterCodeForCreBtn);
        enterCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(numberInput.getText().toString().equals("")){
                    numberInput.setError("Mobile Number is *mandatory!");
                }else if(numberInput.getText().toString().length()<10){
                    numberInput.setError("3xx3xx3xxx");
                }else{
                    userNumber = numberInput.getText().toString();
                    numberLayout.setVisibility(View.GONE);
                    resetLayout.setVisibility(View.VISIBLE);

                    numberDisplay.setText(codeMessagePrefix+" "+userNumber);

                }

            }
        });


    }

    /**
     * Serves both tags. It only dismisses the spinner and shows the error, so the user stays on
     * whichever stage is visible.
     */
    @Override
    public void onFailure(String error, String requestTag) {
        dialog.dismiss();
        Utilss.showErrorDialog(ForgotCredActivity.this,error);
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String requestTag) {
        Log.e("ForgotCredActivity",jsonObject.toString());
        dialog.dismiss();
        // Tag "1" is the code request. On success, the stage swap runs 200 ms after the toast and
        // does the same as the enter-code button.
        if(requestTag.equals("1")){
            try {
                // A missing rescode or message throws JSONException, which is only printed. The
                // layout stays unchanged and no message is shown.
                String resCode = jsonObject.getString("rescode");
                if(resCode.equals("1")) {
                    Toast.makeText(ForgotCredActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            numberLayout.setVisibility(View.GONE);
                            resetLayout.setVisibility(View.VISIBLE);

                            numberDisplay.setText(codeMessagePrefix+" "+userNumber);

                        }
                    }, 200);



                }else{
                    Utilss.showErrorDialog(ForgotCredActivity.this, jsonObject.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        else if(requestTag.equals("2")){
            try {
                String resCode = jsonObject.getString("rescode");
                if(resCode.equals("1")) {
                    Toast.makeText(ForgotCredActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            Intent intent = new Intent(ForgotCredActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    }, 200);



                }else{
                    Utilss.showErrorDialog(ForgotCredActivity.this, jsonObject.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}

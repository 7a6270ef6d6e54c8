/*
 * Static helpers that screens call around their requests: a connectivity check before sending, a
 * one-button error dialog for failures and validation messages, and hiding the soft keyboard.
 */
package com.vallavik.reliefmonitoring.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.vallavik.reliefmonitoring.R;

public class Utilss {

    public static boolean IsInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no active network, for example with every
        // connection off, so this returns false rather than throwing.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows message in the error_dialog layout; its OK button closes the dialog.
     */
    public static void showErrorDialog(Activity activity, String message) {
        // Inflated with no parent because the dialog supplies its own window once setView is
        // called.
        View view = LayoutInflater.from(activity).inflate(R.layout.error_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        // Created before the listener is attached, so the OK button can dismiss this same dialog.
        final AlertDialog alertDialog = builder.create();
        TextView messageTV = view.findViewById(R.id.messageTV);
        Button okBtn = view.findViewById(R.id.okBtn);
        messageTV.setText(message);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

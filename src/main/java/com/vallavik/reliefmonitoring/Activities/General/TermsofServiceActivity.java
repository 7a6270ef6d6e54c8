/*
 * Shows the terms of service page under a toolbar titled "Terms of Service", with its arrow image
 * acting as the back button. It sends no request and reads no data.
 */
package com.vallavik.reliefmonitoring.Activities.General;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavik.reliefmonitoring.R;

public class TermsofServiceActivity extends AppCompatActivity {


    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termsof_service);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        ImageView arrow = (ImageView) findViewById(R.id.arrow);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same back handling as the system back key, so the screen closes and the
                // previous one shows.
                onBackPressed();
            }
        });

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Terms of Service");



    }


}

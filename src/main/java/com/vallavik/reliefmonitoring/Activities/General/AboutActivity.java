/*
 * Sets up the about screen's layout and toolbar, makes the toolbar's arrow image act as the back
 * button, and sets the toolbar title in code.
 */
package com.vallavik.reliefmonitoring.Activities.General;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavik.reliefmonitoring.R;

/**
 * Static about screen, opened from both drawers. It sends no network request.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The arrow is a plain image in the layout, so it needs its own click listener to close
        // the screen.
        ImageView arrow = (ImageView) findViewById(R.id.arrow);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back as the system back key does, returning to the drawer screen that
                // opened this one.
                onBackPressed();
            }
        });

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("About");
    }
}

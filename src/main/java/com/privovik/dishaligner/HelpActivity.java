/*
 * Another screen with no logic: onCreate only inflates activity_help, so changing the instructions
 * means editing that layout, not this class.
 */
package com.privovik.dishaligner;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows how to use the app.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}

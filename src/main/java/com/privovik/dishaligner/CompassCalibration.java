/*
 * A screen with no logic of its own: onCreate only inflates activity_compass_calibration, so every
 * word it shows lives in that layout.
 */
package com.privovik.dishaligner;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows how to calibrate the compass.
 */
public class CompassCalibration extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass_calibration);
    }
}

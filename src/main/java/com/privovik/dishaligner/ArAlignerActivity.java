/*
 * Shows the camera view through an AR fragment and moves a marker toward a target direction read
 * from the launching intent, using the phone's accelerometer and magnetometer. onCreate reads the
 * target angles and asks for camera permission, and buildARWorld then sets up the fragment and the
 * screen-centre values. While the activity is resumed, each sensor event is smoothed by lowPass
 * and turned into a device azimuth and elevation. Changes under one degree are held back, and
 * updateTarget then redraws the marker. A transparent surface above the camera gets a fixed
 * crosshair through the screen centre once it is created.
 */
package com.privovik.dishaligner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.privovik.beyondar.android.fragment.BeyondarFragmentSupport;
import com.privovik.beyondar.android.view.CameraView;
import com.privovik.beyondar.android.world.World;

import java.text.DecimalFormat;

public class ArAlignerActivity extends AppCompatActivity implements SensorEventListener, SurfaceHolder.Callback {

    /**
     * Smoothing weight: each reading moves the kept value by 10% of the gap, so kept 0 and new 10
     * gives 1.
     */
    private static final float ALPHA = 0.1f; // if ALPHA = 1, no filter applies.
    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera request.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 1000;
    private SensorManager mSensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Last accepted readings for the one-degree hold; zero is read as "nothing accepted yet".
     */
    private float oldSensorAzimuth = 0, oldSensorElevation = 0;

    /**
     * Target angles in degrees from the intent; they are unboxed on every updateTarget call.
     */
    private Double elevation;
    private Double azimuth;
    /**
     * Marker centre in pixels; it keeps its old value while the target is more than 90° away.
     */
    private float xPos = 0, yPos = 0;
    private int radius = 32;
    private TextView tvInfos;

    private double latitude = 0;
    private double longitude = 0;

    private float sensorAzimuth;
    private float sensorElevation;

    private BeyondarFragmentSupport mBeyondarFragment;
    private static final String TAG = ArAlignerActivity.class.getSimpleName();

    /**
     * Smoothed sensor vectors; each stays null until its first event, and lowPass then takes the
     * raw reading as its start value.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;

    CameraView cView;
    SurfaceHolder holder;
    SurfaceHolder holderTransparent;

    FrameLayout frmMain;

    /**
     * These are filled only by buildARWorld, so they stay zero until camera permission is granted.
     */
    int deviceWidth, deviceHeight, halfWidth, halfHeight;

    SurfaceView transparentView;

    World world;

    AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ar_aligner);

        // Ads
        adView = findViewById(R.id.adView);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Create an ad request.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                .build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);


        // Get the target data passed with the intent
        Bundle params = getIntent().getBundleExtra("params");

        // Bundle.getDouble gives 0.0 for a missing key, so an absent value points the target at
        // 0°.
        latitude = params.getDouble("latitude");
        longitude = params.getDouble("longitude");
        azimuth = params.getDouble("targetAzimuth");
        elevation = params.getDouble("targetElevation");

        mBeyondarFragment = (BeyondarFragmentSupport) getSupportFragmentManager().findFragmentById(R.id.beyondarFragment);
        transparentView = findViewById(R.id.transparentSurface);
        frmMain = findViewById(R.id.frmMain);
        // Places a first marker before any reading arrives; updateTarget replaces it on every
        // sensor update.
        frmMain.addView(new TargetSat(this,xPos,yPos,radius,halfWidth,halfHeight));
        tvInfos = findViewById(R.id.tvInfos);
        // get sensorManager and the sensors
         mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
         accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
         magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);


         // buildARWorld runs here when permission is already held; otherwise it runs from
         // onRequestPermissionsResult after the user grants it.
         if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
             ActivityCompat.requestPermissions(this,
                     new String[]{Manifest.permission.CAMERA},
                     PERMISSIONS_REQUEST_CAMERA);

        }else{
            buildARWorld();
        }


    }
    @Override
    protected void onPause() {
        super.onPause();
        // Sensors are listened to only between onResume and onPause.
        mSensorManager.unregisterListener(this);
    }
    @Override
    public void onResume(){
        super.onResume();
        mSensorManager.registerListener(this,accelerometer,SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this,magnetometer,SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, build the AR view.

                    buildARWorld();

                } else {

                    // permission denied, the AR view cannot be shown.
                    Toast.makeText(this, R.string.err_camera_not_permitted, Toast.LENGTH_LONG).show();
                }
                // Other request codes fall through the switch without any action.
                return;
            }
        }
    }

    /**
     * Turns the angle between target and device into screen pixels: position = half-size ±
     * half-size × sin(difference). Example: halfWidth 540 with the target 30° past the device
     * azimuth gives xPos = 540 + 540 × 0.5 = 810. A coordinate changes only while the device is
     * within 90° of the target, either way round north, otherwise the marker keeps its last
     * position.
     */
    public void updateTarget(double az, double el, double sazimuth, double selevation){
        // Example: target 350°, device 10°: (10 − 350 + 540) % 360 − 180 = 20, which is within 90,
        // so xPos is updated.
        if(Math.abs((sazimuth - az + 540) % 360 - 180) <= 90)
            xPos = (float)((halfWidth + (halfWidth * Math.sin(Math.toRadians(az-sazimuth)))));

        if(selevation >= el-90 && selevation <= el+90)
            yPos = (float)((halfHeight - (halfHeight * Math.sin(Math.toRadians(el-selevation)))));

        // Clearing the layout first leaves exactly one marker view, the new one.
        frmMain.removeAllViews();
        frmMain.addView(new TargetSat(this, xPos, yPos, radius,halfWidth,halfHeight));

        try{
            Thread.sleep(1);
        }catch (InterruptedException ignored){

        }
    }

    private void buildARWorld(){
        world = new World(this);
        mBeyondarFragment.setWorld(world);
        mBeyondarFragment.setMaxDistanceToRender(37000000);
        mBeyondarFragment.setPushAwayDistance(40f);
        mBeyondarFragment.setPullCloserDistance(40f);

        cView = mBeyondarFragment.getCameraView();
        holder = cView.getHolder();

        holderTransparent = transparentView.getHolder();
        // With this callback, surfaceCreated draws the crosshair as soon as the overlay surface
        // exists.
        holderTransparent.addCallback(this);
        // A transparent format and media-overlay Z order place this surface above the camera
        // surface, so the camera image stays visible under the crosshair.
        holderTransparent.setFormat(PixelFormat.TRANSPARENT);
        transparentView.setZOrderMediaOverlay(true);
        // Full display pixels from the system resources; the halves become the screen centre that
        // updateTarget and Draw use.
        deviceWidth = getScreenWidth();
        deviceHeight = getScreenHeight();
        halfHeight = deviceHeight / 2;
        halfWidth = deviceWidth / 2;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Locks on the camera holder while drawing; any failure is logged and the crosshair is
            // not drawn.
            synchronized (this.holder) {

                Draw();
            }
        } catch (Exception e) {

            Log.i("Exception", e.toString());
        }

    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private void Draw() {
        Canvas canvas = holderTransparent.lockCanvas(null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(3);

        // Integer arithmetic: halfWidth 540 gives a horizontal stroke from 405 to 675 at the
        // vertical centre, and the next line does the same vertically.
        canvas.drawLine(halfWidth*3/4, halfHeight, halfWidth+halfWidth/4, halfHeight, paint);

        canvas.drawLine(halfWidth, halfHeight*3/4, halfWidth, halfHeight+halfHeight/4, paint);
        // Posting releases the canvas taken by lockCanvas and shows the drawing.
        holderTransparent.unlockCanvasAndPost(canvas);

    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    /**
     * Smooths the output array in place toward input. When output is null, the input array itself
     * becomes the state. Example: kept 9.0 and new 10.0 give 9.1.
     */
    protected float[] lowPass( float[] input, float[] output ) {
        if ( output == null ) return input;

        for ( int i=0; i<input.length; i++ ) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    @Override
    public void onSensorChanged(SensorEvent event){
        // Pattern "#0" shows angles as whole numbers with no decimals.
        DecimalFormat df = new DecimalFormat("#0");

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Cloning gives the filter its own array, so later events don't overwrite the stored
            // state.
            mGravity = lowPass(event.values.clone(), mGravity);
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = lowPass(event.values.clone(), mGeomagnetic);
        }
        // Orientation is worked out only once both sensors have reported at least once.
        if (mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            float J[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, J);
            if (success) {
                float orientation[] = new float[3];
                // getOrientation fills azimuth, pitch and roll in radians; the elevation is taken
                // from the negated roll.
                SensorManager.getOrientation(R, orientation);

                // update elevation
                sensorElevation = -(float)Math.toDegrees(orientation[2]);
                // Example: roll −30° gives 30, which becomes −60; values at or below zero, and 180
                // itself, are left unchanged.
                if(sensorElevation > 0 && sensorElevation < 180){
                    sensorElevation = sensorElevation-90;
                }


                // Ignore changes smaller than one degree
                if(oldSensorElevation == 0){
                    oldSensorElevation = sensorElevation;
                }else{
                    if(Math.abs(sensorElevation-oldSensorElevation)<1){
                        sensorElevation = oldSensorElevation;
                    }else {
                        if (Math.abs(sensorElevation - oldSensorElevation) > 1) {
                            oldSensorElevation = sensorElevation;
                        }
                    }
                }


                // update azimuth
                sensorAzimuth = (float) Math.toDegrees(orientation[0]); // orientation contains: azimuth, pitch and roll
                // Wraps to 0..360 and then turns by a quarter: −100° becomes 260 and then 350,
                // while 300 becomes 390 and then 30.
                if (sensorAzimuth < 0) sensorAzimuth = sensorAzimuth + 360;

                sensorAzimuth = sensorAzimuth + 90f;
                if (sensorAzimuth > 360) sensorAzimuth = sensorAzimuth - 360;



                // Ignore changes smaller than one degree
                if(oldSensorAzimuth == 0){
                    oldSensorAzimuth = sensorAzimuth;
                }else{
                    if(Math.abs(sensorAzimuth-oldSensorAzimuth)<1){
                        sensorAzimuth = oldSensorAzimuth;
                    }else {
                        if (Math.abs(sensorAzimuth - oldSensorAzimuth) > 1) {
                            oldSensorAzimuth = sensorAzimuth;
                        }
                    }
                }

                // The target and the held device angles move the marker on every accepted
                // orientation.
                updateTarget(azimuth,elevation,sensorAzimuth,sensorElevation);

                // Shows the device angles first, then the target angles.
                tvInfos.setText("AZ: "+df.format(sensorAzimuth)+"°" +" , El: "+df.format(sensorElevation)+"°" + " => " + "AZ: "+df.format(azimuth)+"°"+", El: "+df.format(elevation)+"°");
            }
        }
    }

    }

/*
 * Main screen of the dish aligner. It gets the device location from the fused location provider,
 * lets the user pick a satellite from resource arrays, and works out the dish azimuth and
 * elevation through Calculations. It then compares smoothed accelerometer and magnetometer
 * readings with that target to drive arrow icons. Location fixes arrive through a LocationCallback
 * into onLocationChanged, which fills mLastLocation. The Calculate button combines that fix with
 * selectedSatPosition to set the target fields and the calculated flag, and onSensorChanged reads
 * them on every event. The AR menu item needs a target, a fix and camera permission, and passes
 * all four values to ArAlignerActivity, sometimes after an interstitial ad.
 */
package com.privovik.dishaligner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import java.text.DecimalFormat;

/**
 * Implements LocationListener, but fixes reach onLocationChanged only through the LocationCallback
 * built in startNewLocationUpdates. As a SensorEventListener it is registered in onResume and
 * unregistered in onPause.
 */
public class MainActivity extends AppCompatActivity implements LocationListener, SensorEventListener {

    private static final String TAG = MainActivity.class.getName();
    /**
     * Request codes sent with requestPermissions and matched again in onRequestPermissionsResult,
     * so each must stay distinct.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 1000;
    private static final int PERMISSIONS_REQUEST_FINE_LOCATION = 1001;
    @BindView(R.id.searchSat)
    SearchView searchSat;
    @BindView(R.id.btnCalculatePosition)
    Button btnCalculatePosition;
    @BindView(R.id.adView)
    AdView adView;
    @BindView(R.id.ivUp)
    ImageView ivUp;
    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.ivRight)
    ImageView ivRight;
    @BindView(R.id.ivOk)
    ImageView ivOk;
    @BindView(R.id.ivDown)
    ImageView ivDown;
    @BindView(R.id.tvAzimuth)
    TextView tvAzimuth;
    @BindView(R.id.tvElevation)
    TextView tvElevation;
    @BindView(R.id.tvLatitude)
    TextView tvLatitude;
    @BindView(R.id.tvLongitude)
    TextView tvLongitude;
    @BindView(R.id.tvAccuracy)
    TextView tvAccuracy;
    @BindView(R.id.tvSensorAzimuth)
    TextView tvSensorAzimuth;
    @BindView(R.id.tvSensorElevation)
    TextView tvSensorElevation;
    /**
     * Drop-down suggestions for searchSat. It starts with no cursor, and populateAdapter swaps in
     * a new cursor whenever the query text changes.
     */
    private SimpleCursorAdapter mAdapter;
    /**
     * The empty string and 0.0 mean that no satellite is chosen. Calculate rejects either one, and
     * clearing the query resets both.
     */
    private String selectedSat = "";
    private Double selectedSatPosition = 0.0;
    /**
     * Parallel arrays: the name at index i in satItems goes with the orbital position text at the
     * same index in satPosItems. Both must keep the same order and length.
     */
    private String[] satItems;
    private String[] satPosItems;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    /**
     * Stays null until the first fix arrives. Calculate, the AR menu item and both AR launch paths
     * read it.
     */
    private Location mLastLocation = null;
    /**
     * Both values are 0.0 until a calculation is accepted, and the AR menu item treats a 0.0 in
     * either as no target.
     */
    private double targetAzimuth = 0.0, targetElevation = 0.0;
    /**
     * Gates the arrow guidance in onSensorChanged. It is set only when an elevation above 10° is
     * accepted and cleared on reset.
     */
    private boolean calculated = false;
    private SensorManager mSensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Both in degrees; sensorAzimuth is shifted into the range 0 to 360 before use.
     */
    private float sensorAzimuth;
    private float sensorElevation;
    /**
     * Filtered sensor vectors, each null until its first event. lowPass uses that null to seed the
     * filter with the raw reading.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;
    private static final float ALPHA = 0.25f; // low-pass filter smoothing factor
    private InterstitialAd mInterstitialAd;

    private FusedLocationProviderClient mFusedLocationClient = null;
    /**
     * Milliseconds, passed to the LocationRequest as the normal and the fastest update intervals.
     */
    private long UPDATE_INTERVAL = 10 * 1000; /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */


    @SuppressLint("AuthLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_universal);
        ButterKnife.bind(this);

        // The completion callback is empty, so the ad loads below go ahead without waiting for
        // initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Banner request that registers two devices by ID to receive test ads.
        AdRequest adb = new AdRequest.Builder()
                .addTestDevice("6E020067F0A78482BDBF92528CAE98A0")
                .addTestDevice("ACBADD12822B3813F7AE59C295C387A7")

                .build();
        adView.loadAd(adb);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ra_intertitial));
        AdRequest adbi = new AdRequest.Builder()
                .addTestDevice("6E020067F0A78482BDBF92528CAE98A0")
                .build();
        // When the interstitial is closed, the AR screen opens with the target. If the user leaves
        // the app from the ad, this activity finishes.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                finish();
            }

            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

                // Same keys and values as the direct path in launchARView, so ArAlignerActivity
                // gets the same extras whether or not an ad was shown.
                Bundle mBundle = new Bundle();
                mBundle.putDouble("targetAzimuth", targetAzimuth);
                mBundle.putDouble("targetElevation", targetElevation);
                mBundle.putDouble("latitude", mLastLocation.getLatitude());
                mBundle.putDouble("longitude", mLastLocation.getLongitude());
                Intent i = new Intent(MainActivity.this, ArAlignerActivity.class);
                i.putExtra("params", mBundle);
                startActivity(i);
            }

            @Override
            public void onAdClicked() {
                //Starting AR Activity
                launchARView();

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }


            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        mInterstitialAd.loadAd(adbi);

        // Created before setupLocationPermissions, because that call may at once start updates
        // through this client.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Either starts location updates at once or asks for permission. The answer comes back
        // through onRequestPermissionsResult.
        setupLocationPermissions();

        satItems = getResources().getStringArray(R.array.sats);
        satPosItems = getResources().getStringArray(R.array.sats_pos);
        final String[] from = new String[]{"satname"};
        final int[] to = new int[]{R.id.suggest_text};
        // The "satname" column of each cursor row is shown in R.id.suggest_text.
        mAdapter = new SimpleCursorAdapter(this, R.layout.simple_list_item_3, null,
                from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // Reaches the SearchView's inner text field by its appcompat id, only to recolour its
        // hint.
        EditText sv = searchSat.findViewById(androidx.appcompat.R.id.search_src_text);
        sv.setHintTextColor(getResources().getColor(R.color.gray));
        searchSat.setIconifiedByDefault(false);
        searchSat.setQueryHint(getString(R.string.pick_sat));
        searchSat.setSuggestionsAdapter(mAdapter);
        searchSat.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionClick(int position) {
                // position indexes the cursor that populateAdapter built for the current query, so
                // the name returned is the trimmed entry from satItems.
                selectedSat = getSuggestion(position);

                // Returns 0.0 when no entry matches, which leaves Calculate treating the pick as
                // missing.
                selectedSatPosition = getSelectedSatPosition(selectedSat);

                // Submitting the query also triggers onQueryTextSubmit, which clears focus. The
                // text change repopulates the suggestions with the chosen name.
                searchSat.setQuery(selectedSat, true);

                return true;
            }

            @Override
            public boolean onSuggestionSelect(int position) {
                Log.v(TAG, "onSuggestionSelect " + String.valueOf(position));
                return true;
            }
        });

        searchSat.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchSat.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty box, for example after the user clears it, drops the chosen satellite
                // and its target and turns off guidance until Calculate succeeds again.
                if (!newText.isEmpty()) {
                    populateAdapter(newText);
                } else {
                    selectedSat = "";
                    selectedSatPosition = 0.0;
                    targetElevation = 0.0;
                    targetAzimuth = 0.0;
                    calculated = false;
                    tvAzimuth.setText(getString(R.string.dummy_degrees));
                    tvElevation.setText(getString(R.string.dummy_degrees));
                }
                return true;
            }
        });

        // Three outcomes: no fix yet, fix but no usable satellite, or fix and satellite, which
        // gives a new target.
        btnCalculatePosition.setOnClickListener(v -> {
            if (mLastLocation != null) {
                // 0.0 is the unset value, so an entry whose position parses to 0.0 also ends up
                // here.
                if (selectedSat.equalsIgnoreCase("") || selectedSatPosition == 0.0) {

                    Toast.makeText(this, getString(R.string.err_satellite_missing), Toast.LENGTH_SHORT).show();

                    tvAzimuth.setText(getString(R.string.dummy_degrees));
                    tvElevation.setText(getString(R.string.dummy_degrees));
                } else {

                    // One decimal place, so an azimuth of 123.456 shows as "123.5" followed by the
                    // degree suffix.
                    DecimalFormat decimalFormat = new DecimalFormat("#0.0");

                    Calculations calculations = new Calculations(mLastLocation.getLatitude(),
                            mLastLocation.getLongitude(), selectedSatPosition);

                    // A target is accepted only above 10° of elevation. A result of 8.2°, or
                    // exactly 10.0°, clears the selection and the target as the empty-query path
                    // does.
                    if (calculations.getElevation() > 10d) {
                        tvAzimuth.setText(decimalFormat.format(calculations.getAzimuth()) + getString(R.string.abr_degrees));
                        tvElevation.setText(decimalFormat.format(calculations.getElevation()) + getString(R.string.abr_degrees));
                        targetAzimuth = calculations.getAzimuth();
                        targetElevation = calculations.getElevation();
                        calculated = true;
                    } else {
                        selectedSat = "";
                        selectedSatPosition = 0.0;
                        targetElevation = 0.0;
                        targetAzimuth = 0.0;
                        calculated = false;
                        Toast.makeText(this, getString(R.string.err_sat_not_in_view), Toast.LENGTH_SHORT).show();

                    }
                }
            } else {

                // No fix yet. With permission held, updates are restarted so a fix can arrive;
                // without it, the permission flow runs again.
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, getString(R.string.err_location_missing), Toast.LENGTH_SHORT).show();

                    tvAzimuth.setText(getString(R.string.dummy_degrees));
                    tvElevation.setText(getString(R.string.dummy_degrees));

                    startNewLocationUpdates();
                } else {
                    setupLocationPermissions();
                }

            }

        });

        // Sensors are only looked up here; listening starts in onResume.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);


    }

    @SuppressLint("MissingPermission")
    protected void startNewLocationUpdates() {

        // High-accuracy request at the UPDATE_INTERVAL and FASTEST_INTERVAL rates.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        // The returned settings task is not read here, so its outcome does not change what
        // follows.
        settingsClient.checkLocationSettings(locationSettingsRequest);

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Removing any earlier callback first keeps one active callback no matter how often
            // this runs from onCreate, Calculate or a permission grant.
            stopLocationUpdates();
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // getLastLocation gives the newest fix in the batch, which then follows the
                    // same path as any other location change.
                    onLocationChanged(locationResult.getLastLocation());
                }
            };
            // Looper.myLooper() is the calling thread's looper; here that is the main thread, so
            // onLocationChanged can update views directly.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());

        } else {
            setupLocationPermissions();
        }
    }

    /**
     * Called before each new request and from onPause.
     */
    private void stopLocationUpdates() {
        // Until a first request, made only with the permission held, there is nothing to remove.
        if (mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    /**
     * If an interstitial is ready, it is shown and the AR screen opens from onAdClosed. Otherwise
     * the AR screen opens at once. mLastLocation must be non-null on both paths.
     */
    private void launchARView() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // The values go in one Bundle under the "params" extra rather than as separate extras.
            Bundle mBundle = new Bundle();
            mBundle.putDouble("targetAzimuth", targetAzimuth);
            mBundle.putDouble("targetElevation", targetElevation);
            mBundle.putDouble("latitude", mLastLocation.getLatitude());
            mBundle.putDouble("longitude", mLastLocation.getLongitude());
            Intent i = new Intent(MainActivity.this, ArAlignerActivity.class);
            i.putExtra("params", mBundle);
            startActivity(i);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    /**
     * Each branch handles one menu id. The result of super is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_calibrate) {
            Intent i = new Intent(this, CompassCalibration.class);
            startActivity(i);
        } else if (id == R.id.action_help) {
            Intent i = new Intent(this, HelpActivity.class);
            startActivity(i);
        } else if (id == R.id.action_ar) {
            // A target needs both angles non-zero and a fix. A satellite with a computed azimuth
            // of exactly 0.0 would therefore be refused here.
            if (targetAzimuth != 0.0 && targetElevation != 0.0 && mLastLocation != null) {
                setupCameraPermissions();
            } else {
                Toast.makeText(this, getString(R.string.err_satellite_missing), Toast.LENGTH_SHORT).show();
            }
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Three paths: permission already held starts updates; a rationale dialog whose OK asks for
     * permission; or a direct request. Both request paths answer in onRequestPermissionsResult
     * with PERMISSIONS_REQUEST_FINE_LOCATION.
     */
    private void setupLocationPermissions() {

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            startNewLocationUpdates();

        } else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.permissionrationale)
                        .setTitle(R.string.lblpermissionrequired)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        PERMISSIONS_REQUEST_FINE_LOCATION);

                            }
                        });
                builder.create().show();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSIONS_REQUEST_FINE_LOCATION);

            }
        }
    }

    /**
     * Same three-way flow as setupLocationPermissions, but for the camera. Success leads to
     * launchARView, not to location updates.
     */
    private void setupCameraPermissions() {

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            launchARView();

        } else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.permissionrationalecamera)
                        .setTitle(R.string.lblpermissionrequired)
                        .setPositiveButton("OK", (dialog, id) -> {
                            // User clicked OK button
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    PERMISSIONS_REQUEST_CAMERA);
                        });
                builder.create().show();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CAMERA);

            }
        }
    }

    /**
     * Each request asks for one permission, so only grantResults[0] is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A cancelled request arrives with an empty grantResults and is treated as a denial. A
            // denial goes back through setup, and so to the rationale, only when Android asks for
            // one; otherwise the user asks again through Calculate or the AR menu item.
            case PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    launchARView();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    setupCameraPermissions();
                }
                break;
            }

            case PERMISSIONS_REQUEST_FINE_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startNewLocationUpdates();

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    setupLocationPermissions();
                }
                break;
            }
        }
    }

    /**
     * Stops both sensor and location callbacks while paused. onResume re-registers only the
     * sensors, and location resumes when startNewLocationUpdates runs again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
        stopLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each sensor is registered on its own, so onSensorChanged receives events from both and
        // tells them apart by type.
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
    }


    /**
     * Stores whatever arrives, null included. A null fix puts the placeholder strings back and
     * turns the Calculate and AR checks into no-fix paths.
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    @Override
    public void onLocationChanged(android.location.Location location) {
        mLastLocation = location;
        if (mLastLocation != null) {
            tvLatitude.setText(String.valueOf(mLastLocation.getLatitude()));
            tvLongitude.setText(String.valueOf(mLastLocation.getLongitude()));
            tvAccuracy.setText(String.valueOf(mLastLocation.getAccuracy()) + " " + getString(R.string.abr_meters));
        } else {
            tvLatitude.setText(getString(R.string.dummy_location));
            tvLongitude.setText(getString(R.string.dummy_location));
            tvAccuracy.setText(getString(R.string.dummy_accuracy) + " " + getString(R.string.abr_meters));
        }
        if (location != null) {
            Log.v(TAG, "Location Changed, Lat: " + String.valueOf(location.getLatitude())
                    + " Lon: " + String.valueOf(location.getLongitude())
                    + " Acc: " + String.valueOf(location.getAccuracy()) + " Prov: " +
                    location.getProvider());
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Whole degrees, so a reading of 123.6 shows as "124".
        DecimalFormat decimalFormat = new DecimalFormat("#0");

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values array is cloned because the event may reuse it. On the first call lowPass
            // returns this clone, which then becomes the stored filter state.
            mGravity = lowPass(event.values.clone(), mGravity);
        }


        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = lowPass(event.values.clone(), mGeomagnetic);
        }

        // The rotation matrix needs both gravity and the magnetic field, so nothing is shown until
        // each sensor has reported at least once.
        if (mGravity != null && mGeomagnetic != null) {
            float rotationMatrix[] = new float[9];
            float inclinationMatrix[] = new float[9];
            // When getRotationMatrix returns false, the event leaves the screen unchanged.
            if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, mGravity, mGeomagnetic)) {

                //Got rotation matrix
                float orientation[] = new float[3];
                // orientation[0] is the azimuth and orientation[1] the pitch, both in radians.
                // Pitch is negated before being compared with targetElevation.
                SensorManager.getOrientation(rotationMatrix, orientation);

                sensorElevation = (float) -Math.toDegrees(orientation[1]);
                sensorAzimuth = (float) Math.toDegrees(orientation[0]);


                // getOrientation gives azimuths from -180° to 180°, so -30° becomes 330°, matching
                // the 0–360 range of targetAzimuth.
                if (sensorAzimuth < 0) {
                    sensorAzimuth += 360.0f;
                }
                tvSensorAzimuth.setText(decimalFormat.format(sensorAzimuth) + getString(R.string.abr_degrees));
                tvSensorElevation.setText(decimalFormat.format(sensorElevation) + getString(R.string.abr_degrees));


                /** Guide the user to the satellite calculated position */
                if (calculated) {

                    // Turn hints: a highlighted left arrow (rl) or right arrow (rr), with the
                    // other arrow put back to its plain image. Exactly 0° and 180° have their own
                    // half-circle splits.
                    if (targetAzimuth == 0) {
                        if (sensorAzimuth >= 0.0f && sensorAzimuth < 180.0f) {
                            ivLeft.setVisibility(View.VISIBLE);
                            ivRight.setImageResource(R.drawable.r);
                            ivLeft.setImageResource(R.drawable.rl);
                        } else if (sensorAzimuth >= 180.0f && sensorAzimuth < 360.0f) {
                            ivRight.setVisibility(View.VISIBLE);
                            ivLeft.setImageResource(R.drawable.l);
                            ivRight.setImageResource(R.drawable.rr);
                        }
                    }
                    if (targetAzimuth == 180.0) {
                        if (sensorAzimuth >= 0.0f && sensorAzimuth < 180.0f) {
                            ivRight.setVisibility(View.VISIBLE);
                            ivLeft.setImageResource(R.drawable.l);
                            ivRight.setImageResource(R.drawable.rr);
                        } else if (sensorAzimuth >= 180.0f && sensorAzimuth < 360.0f) {
                            ivLeft.setVisibility(View.VISIBLE);
                            ivRight.setImageResource(R.drawable.r);
                            ivLeft.setImageResource(R.drawable.rl);
                        }
                    }

                    // For a target below 180°, a heading between the target and target + 180
                    // highlights left, and any other heading highlights right. Example with a
                    // target of 150°: a heading of 200° gives left, while 100° or 340° gives
                    // right.
                    if (targetAzimuth < 180.0f) {
                        if (sensorAzimuth > targetAzimuth && sensorAzimuth < (targetAzimuth + 180.0f)) {
                            ivLeft.setVisibility(View.VISIBLE);
                            ivRight.setImageResource(R.drawable.r);
                            ivLeft.setImageResource(R.drawable.rl);
                        }
                        if (sensorAzimuth >= (targetAzimuth + 180.0f) && sensorAzimuth < 360.0f) {
                            ivRight.setVisibility(View.VISIBLE);
                            ivLeft.setImageResource(R.drawable.l);
                            ivRight.setImageResource(R.drawable.rr);
                        } else if (sensorAzimuth >= 0.0f && sensorAzimuth < targetAzimuth) {
                            ivRight.setVisibility(View.VISIBLE);
                            ivLeft.setImageResource(R.drawable.l);
                            ivRight.setImageResource(R.drawable.rr);
                        }
                    }

                    // For a target above 180°, the left half wraps through north. Example with a
                    // target of 220°: a heading of 230° or 20° (below 40) gives left, while 100°
                    // gives right.
                    if (targetAzimuth > 180.0f) {

                        if (sensorAzimuth >= targetAzimuth && sensorAzimuth < 360.0f) {
                            ivLeft.setVisibility(View.VISIBLE);
                            ivRight.setImageResource(R.drawable.r);
                            ivLeft.setImageResource(R.drawable.rl);
                        } else if (sensorAzimuth >= 0.0f && sensorAzimuth < (targetAzimuth - 180.0f)) {
                            ivLeft.setVisibility(View.VISIBLE);
                            ivRight.setImageResource(R.drawable.r);
                            ivLeft.setImageResource(R.drawable.rl);
                        }
                        if (sensorAzimuth > (targetAzimuth - 180.0f) && sensorAzimuth < targetAzimuth) {
                            ivRight.setVisibility(View.VISIBLE);
                            ivLeft.setImageResource(R.drawable.l);
                            ivRight.setImageResource(R.drawable.rr);
                        }

                    }

                    // A ±1° dead band. Example with a target of 30°: 28.5° highlights up (ru),
                    // 31.5° highlights down (rd), and 30.8° leaves both arrows as they were.
                    if (sensorElevation < targetElevation - 1d) {
                        ivUp.setVisibility(View.VISIBLE);
                        ivDown.setImageResource(R.drawable.d);
                        ivUp.setImageResource(R.drawable.ru);
                    } else if (sensorElevation > targetElevation + 1d) {
                        ivUp.setImageResource(R.drawable.u);
                        ivDown.setVisibility(View.VISIBLE);
                        ivDown.setImageResource(R.drawable.rd);
                    }

                    // This is the alignment window: within 3° of the target azimuth, either way round
                    // north, and 2° of the target elevation. Inside it the centre icon switches and
                    // all four arrows go back to their neutral images.
                    if (Math.abs((sensorAzimuth - targetAzimuth + 540) % 360 - 180) <= 3f &&
                            sensorElevation <= targetElevation + 2f &&
                            sensorElevation >= targetElevation - 2f) {
                        // Example: target 358°, heading 1°: (1 − 358 + 540) % 360 − 180 = 3, so
                        // the azimuth test passes across north.
                        ivOk.setImageResource(R.drawable.gc);
                        ivUp.setImageResource(R.drawable.u);
                        ivDown.setImageResource(R.drawable.d);
                        ivLeft.setImageResource(R.drawable.l);
                        ivRight.setImageResource(R.drawable.r);

                    } else {
                        // Outside the window only the centre icon changes; the arrows keep their
                        // last state.
                        ivOk.setImageResource(R.drawable.rc);
                    }
                }
            }
        }
    }

    /**
     * Accuracy changes are ignored; readings are used whatever their reported accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Exponential low-pass filter to smooth noisy sensor readings
    private float[] lowPass(float[] input, float[] output) {
        // The first reading seeds the filter unchanged.
        if (output == null) {
            return input;
        }

        for (int i = 0; i < input.length; i++) {
            // Moves a quarter of the way toward the new reading and updates the stored array in
            // place. Example: stored 10, new 14 gives 10 + 0.25 × 4 = 11.
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Case-insensitive substring match, so "astra" matches every name containing "Astra". The row
     * _ID is the index into satItems, and the shown name is trimmed.
     */
    private void populateAdapter(String query) {
        final MatrixCursor c = new MatrixCursor(new String[]{BaseColumns._ID, "satname"});
        for (int i = 0; i < satItems.length; i++) {
            if (satItems[i].toLowerCase().contains(query.toLowerCase())) {
                c.addRow(new Object[]{i, satItems[i].trim()});
            }

        }
        // The new cursor replaces the previous one each time the text changes; changeCursor also
        // closes the old one.
        mAdapter.changeCursor(c);
    }

    private String getSuggestion(int position) {

        // getItem gives the adapter's cursor moved to that row, so the name is read from its
        // "satname" column.
        Cursor c = (Cursor) searchSat.getSuggestionsAdapter().getItem(position);
        return c.getString(c.getColumnIndex("satname"));

    }

    /**
     * Exact, case-insensitive match against satItems. The first match's position text is parsed
     * with Double.valueOf, which throws on text that is not a number. No match returns 0.0.
     */
    private Double getSelectedSatPosition(String selectedSat) {

        Double pos = 0.0;

        for (int i = 0; i < satItems.length; i++) {
            if (satItems[i].equalsIgnoreCase(selectedSat)) {
                pos = Double.valueOf(satPosItems[i]);
                break;
            }

        }
        return pos;

    }


}

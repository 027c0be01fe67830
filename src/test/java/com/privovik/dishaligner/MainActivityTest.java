/*
 * Robolectric tests of the main screen. Most follow the user's own path: launch with chosen
 * permissions and the two orientation sensors, receive a GPS fix, pick a satellite in the search
 * box, press Calculate, then read back texts, toasts and arrow images. Orientations are turned
 * into accelerometer and magnetometer readings that reach the app's sensor listeners. Permission
 * prompts are answered by replaying the result intent Android would deliver. The static helpers
 * are package-visible, so ArAlignerActivityTest reaches the AR screen the same way, from a target
 * computed at 36.8 N, 10.18 E.
 */
package com.privovik.dishaligner;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the app as the launcher does, with the phone's sensors and the given permissions. */
    static MainActivity start(String... granted) {
        Application app = RuntimeEnvironment.getApplication();
        // Anything not listed stays ungranted, so start() with no arguments makes the activity ask
        // for location itself, as the permissions test expects.
        shadowOf(app).grantPermissions(granted);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registered so that getDefaultSensor finds both sensors, here for the activity and later
        // in point().
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Launching through the package's launch intent checks the manifest's launcher entry, not
        // just the class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Gives Android's LocationManager a GPS fix. */
    static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // An accuracy of 5 is what the screen later shows as "5.0 m".
        location.setAccuracy(5);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // The fix is given to the platform LocationManager, which the location stub hands on to
        // the app's callback. Running the main looper 11 s ahead lets whatever it posted be
        // delivered before fix returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    /** Types the text in the search box and clicks the first suggestion. */
    static void pick(MainActivity activity, String text) {
        // Passing false only changes the text, which is what fills the suggestion list. The item
        // click is then called directly with null views and position 0, so the listener must work
        // from the position alone.
        activity.searchSat.setQuery(text, false);
        ((AutoCompleteTextView) activity.searchSat.findViewById(androidx.appcompat.R.id.search_src_text))
                .getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** The phone held with its top toward the azimuth, tilted up by tilt and rolled by roll (degrees). */
    static void point(double azimuth, double tilt, double roll) {
        // up and north are world up and magnetic north written in the phone's axes (x right, y
        // toward the top, z out of the screen), for tilt t lifting the top and roll r turning
        // about the top-to-bottom axis. For example, azimuth 100, tilt 0 and roll 0 give up (0, 0,
        // 1) and north (-0.985, -0.174, 0). The top then has north part cos 100° and east part sin
        // 100°, a heading of 100°, with the screen facing the sky.
        double a = Math.toRadians(azimuth), t = Math.toRadians(tilt), r = Math.toRadians(roll);
        double[] up = {-Math.cos(t) * Math.sin(r), Math.sin(t), Math.cos(t) * Math.cos(r)};
        double[] north = {-Math.sin(a) * Math.cos(r) + Math.cos(a) * Math.sin(t) * Math.sin(r), Math.cos(a) * Math.cos(t),
                -Math.sin(a) * Math.sin(r) - Math.cos(a) * Math.sin(t) * Math.cos(r)};
        float[] gravity = new float[3], field = new float[3];
        for (int i = 0; i < 3; i++) {
            // An accelerometer at rest reads 9.81 along world up, so gravity is 9.81 times up.
            gravity[i] = (float) (9.81 * up[i]);
            // The field points 20 units north and 40 down, a dip of about 63°. SensorManager
            // combines it with gravity to find north.
            field[i] = (float) (20 * north[i] - 40 * up[i]);
        }
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Sixty readings of each let a smoothing filter settle. With LowPassFilter's rule (each
        // call moves a factor a of the way, 0 to 5 for input 10 at 0.5 in RulesTest), a = 0.1
        // leaves 0.9^60, about 0.2%, of the gap.
        for (int i = 0; i < 60; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(gravity).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(field).build());
        }
    }

    /** Answers the pending permission request as Android does. */
    static void answer(Activity activity, boolean granted) {
        // It must follow the activity's request, since it answers the most recent one.
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (granted) {
            // The grant is recorded first, so that checkSelfPermission agrees with the result the
            // activity is about to receive.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The request went out as an activity started for result, so the answer goes back against
        // that intent with RESULT_OK. getNextStartedActivityForResult also takes it off
        // Robolectric's queue, so a later null there means no new request was made.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id the drawable was created from, so it only works for images set from a
     * resource. The tests compare it with R.drawable values.
     */
    static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheMainScreen() {
        MainActivity activity = start();
        // The manifest's application class is in use, not a plain Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DishAligner);
        assertEquals("Pick a satellite", activity.searchSat.getQueryHint());
        // Before any fix or pick, each value shows its placeholder and ivOk holds rc.
        assertEquals("--.------", text(activity, R.id.tvLatitude));
        assertEquals("--.-°", text(activity, R.id.tvAzimuth));
        assertEquals("Calculate", activity.btnCalculatePosition.getText());
        assertEquals(R.drawable.rc, image(activity.ivOk));
        assertNotNull(activity.adView);
    }

    @Test
    public void typingListsMatchingSatellitesAndAPickIsCalculated() {
        MainActivity activity = start(ACCESS_FINE_LOCATION);
        fix(36.8, 10.18);
        activity.searchSat.setQuery("SAT", false);
        Cursor suggestions = activity.searchSat.getSuggestionsAdapter().getCursor();
        // "SAT" also matches "Nilesat 201", which holds only a lowercase "sat", so matching is
        // case-insensitive and not limited to the start of the name.
        assertEquals(8, suggestions.getCount());
        TextView first = (TextView) activity.searchSat.getSuggestionsAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals("Nilesat 201", first.getText().toString());

        pick(activity, "nilesat");
        // Picking replaces the typed text with the satellite's full name.
        assertEquals("Nilesat 201", activity.searchSat.getQuery().toString());
        activity.btnCalculatePosition.performClick();
        // These are the look angles RulesTest gets from Calculations(36.8, 10.18, -7.0) for the
        // same fix.
        assertEquals("207.3°", text(activity, R.id.tvAzimuth));
        assertEquals("43.6°", text(activity, R.id.tvElevation));

        // Clearing the query drops the computed target: the angles return to placeholders and
        // Calculate refuses again.
        activity.searchSat.setQuery("", false);
        assertEquals("--.-°", text(activity, R.id.tvAzimuth));
        activity.btnCalculatePosition.performClick();
        assertEquals("Pick a satellite and calculate its position first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calculateErrors() {
        MainActivity activity = start(ACCESS_FINE_LOCATION);
        // Location is granted but no fix has arrived, so Calculate stops at the first check.
        activity.btnCalculatePosition.performClick();
        assertEquals("No location fix yet, please wait", ShadowToast.getTextOfLatestToast());

        fix(36.8, 10.18);
        pick(activity, "Galaxy");
        activity.btnCalculatePosition.performClick();
        // The first "Galaxy" suggestion is below the horizon from 36.8 N, 10.18 E.
        assertEquals("This satellite is too low in the sky to be seen from here", ShadowToast.getTextOfLatestToast());
        // After a too-low result the pick is gone, so a second press asks for a satellite and no
        // angles appear.
        activity.btnCalculatePosition.performClick();
        assertEquals("Pick a satellite and calculate its position first", ShadowToast.getTextOfLatestToast());
        assertEquals("--.-°", text(activity, R.id.tvAzimuth));
    }

    @Test
    public void locationFixesShowUntilPause() {
        MainActivity activity = start(ACCESS_FINE_LOCATION);
        fix(36.8, 10.18);
        assertEquals("36.8", text(activity, R.id.tvLatitude));
        assertEquals("5.0 m", text(activity, R.id.tvAccuracy));
        // A second fix replaces the first one in every field.
        fix(48.1, 11.5);
        assertEquals("11.5", text(activity, R.id.tvLongitude));
        // A null location resets every location field to its placeholder, accuracy included.
        activity.onLocationChanged(null);
        assertEquals("--.------", text(activity, R.id.tvLatitude));
        assertEquals("-- m", text(activity, R.id.tvAccuracy));

        // After onPause, updates no longer reach the screen: the fix at 40, 20 is ignored and the
        // placeholders from the null fix remain.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        fix(40.0, 20.0);
        assertEquals("--.------", text(activity, R.id.tvLatitude));
    }

    @Test
    public void permissionsAreAskedForAgainOnlyByTheUserAndAGrantStartsUpdates() {
        MainActivity activity = start();
        // With nothing granted, the activity asks for fine location as it starts.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(activity, false);
        // After a denial the activity does not ask again on its own.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A press on Calculate is what asks again. The grant that follows starts updates, so the
        // next fix shows.
        activity.btnCalculatePosition.performClick();
        answer(activity, true);
        fix(36.8, 10.18);
        assertEquals("36.8", text(activity, R.id.tvLatitude));

        pick(activity, "Nilesat");
        activity.btnCalculatePosition.performClick();
        shadowOf(activity).clickMenuItem(R.id.action_ar);
        // The camera is refused from the AR menu item, and no further request or screen follows.
        answer(activity, false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void sensorsShowThePhoneAndArrowsLeadToTheTarget() {
        MainActivity activity = start(ACCESS_FINE_LOCATION);
        // Flat and face up, top at 100°: the phone reads 100° and 0° up, and ivUp holds u while
        // there is no target.
        point(100, 0, 0);
        assertEquals("100°", text(activity, R.id.tvSensorAzimuth));
        assertEquals("0°", text(activity, R.id.tvSensorElevation));
        assertEquals(R.drawable.u, image(activity.ivUp));

        fix(36.8, 10.18);
        pick(activity, "Nilesat");
        activity.btnCalculatePosition.performClick();
        // From 100°, the target at 207.3° lies 107.3° clockwise and 43.6° higher, so the right and
        // up images change while ivLeft keeps l.
        point(100, 0, 0);
        assertEquals(R.drawable.rr, image(activity.ivRight));
        assertEquals(R.drawable.l, image(activity.ivLeft));
        assertEquals(R.drawable.ru, image(activity.ivUp));
        assertEquals(R.drawable.rc, image(activity.ivOk));

        // At 250° and 60° up the target is 42.7° anticlockwise and 16.4° lower, so left and down
        // change instead.
        point(250, 60, 0);
        assertEquals(R.drawable.rl, image(activity.ivLeft));
        assertEquals(R.drawable.r, image(activity.ivRight));
        assertEquals(R.drawable.rd, image(activity.ivDown));

        // Exactly on the target, ivOk turns to gc and the left and down images fall back to l and
        // d.
        point(207.3, 43.6, 0);
        assertEquals(R.drawable.gc, image(activity.ivOk));
        assertEquals(R.drawable.l, image(activity.ivLeft));
        assertEquals(R.drawable.d, image(activity.ivDown));

        // South of the equator the target lies 2° east of north, and 359.5° is within the window.
        fix(-30, -8);
        // Nilesat is still picked, so Calculate recomputes it for the new fix without a new pick.
        activity.btnCalculatePosition.performClick();
        assertEquals("2.0°", text(activity, R.id.tvAzimuth));
        // The azimuth difference must wrap across north: 2.0 - 359.5 = -357.5, plus 360 gives
        // 2.5°, not 357.5°.
        point(359.5, 55, 0);
        assertEquals(R.drawable.gc, image(activity.ivOk));
    }

    @Test
    public void menuOpensCalibrationAndHelp() {
        MainActivity activity = start(ACCESS_FINE_LOCATION);
        shadowOf(activity).clickMenuItem(R.id.action_calibrate);
        // shown builds the screen the menu started and returns its text, so this checks both which
        // screen opens and what it says.
        assertTrue(shown(shadowOf(activity).getNextStartedActivity(), CompassCalibration.class).contains("figure eight"));
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertTrue(shown(shadowOf(activity).getNextStartedActivity(), HelpActivity.class).contains("Press Calculate"));
    }

    private static String shown(Intent intent, Class<? extends Activity> screen) {
        // The screen is built from the started intent, and only then is the intent's target class
        // compared with it.
        Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // This relies on the layout's root being a TextView directly under android.R.id.content;
        // any other root fails the cast.
        return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /** Computes a target with a fix at 36.8 N, 10.18 E and opens the AR view from the menu. */
    static Intent openArView(boolean rationale) {
        MainActivity activity = start(ACCESS_FINE_LOCATION);
        // The first press comes before any target exists, so it may only toast.
        shadowOf(activity).clickMenuItem(R.id.action_ar);
        assertEquals("Pick a satellite and calculate its position first", ShadowToast.getTextOfLatestToast());
        fix(36.8, 10.18);
        pick(activity, "Nilesat");
        activity.btnCalculatePosition.performClick();
        // Robolectric answers whether the activity should show a rationale for the camera, and so
        // decides whether the dialog appears.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, rationale);
        shadowOf(activity).clickMenuItem(R.id.action_ar);
        if (rationale) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling lets anything the dialog's button posted run before the request is checked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With or without the dialog, the camera is asked for before the AR screen opens.
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(activity, true);
        // The intent of the AR activity started after the grant; callers build ArAlignerActivity
        // from it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void arViewOpensWithTheTargetAfterTheCameraRationale() {
        Intent ar = openArView(true);
        assertEquals(ArAlignerActivity.class.getName(), ar.getComponent().getClassName());
        Bundle params = ar.getBundleExtra("params");
        // The angles are computed, so they get a tolerance. Latitude and longitude must equal the
        // fix exactly, because they are copied from it.
        assertEquals(207.3, params.getDouble("targetAzimuth"), 0.05);
        assertEquals(43.6, params.getDouble("targetElevation"), 0.05);
        assertEquals(36.8, params.getDouble("latitude"), 0);
        assertEquals(10.18, params.getDouble("longitude"), 0);
    }
}

/*
 * Robolectric tests of the AR screen. Each one reaches it the way a user would, through
 * MainActivityTest.openArView, so the activity starts with the Nilesat target computed for a fix
 * at 36.8 N, 10.18 E. Orientations fed through MainActivityTest.point drive its sensor listeners.
 * The marker helper then draws the first child of frmMain into a bitmap, so single pixels can be
 * checked: green at the centre when the camera is on the target, and red elsewhere when it is not.
 * A second case denies the camera and expects a toast and no world.
 */
package com.privovik.dishaligner;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArAlignerActivityTest {

    /** Draws the marker as the screen shows it. */
    private static int[] marker(ArAlignerActivity activity) {
        // The bitmap uses the activity's own deviceWidth by deviceHeight. That makes the pixel
        // array row-major, and the tests index it as row times deviceWidth plus column.
        Bitmap bitmap = Bitmap.createBitmap(activity.deviceWidth, activity.deviceHeight, Bitmap.Config.ARGB_8888);
        ((ViewGroup) activity.findViewById(R.id.frmMain)).getChildAt(0).draw(new Canvas(bitmap));
        int[] pixels = new int[activity.deviceWidth * activity.deviceHeight];
        bitmap.getPixels(pixels, 0, activity.deviceWidth, 0, 0, activity.deviceWidth, activity.deviceHeight);
        return pixels;
    }

    @Test
    public void worldIsBuiltAndSensorsMoveTheMarker() {
        // false means no rationale dialog comes before the camera request. The intent returned is
        // the one MainActivity started after the grant.
        Intent params = MainActivityTest.openArView(false);
        ArAlignerActivity activity = Robolectric.buildActivity(ArAlignerActivity.class, params).setup().get();
        assertNotNull(activity.world);
        // The fragment's view must be the very cView the activity holds, so both names refer to
        // one camera view.
        assertSame(activity.cView, activity.getSupportFragmentManager().findFragmentById(R.id.beyondarFragment).getView());
        assertNotNull(activity.holderTransparent);

        // Held sideways, the camera toward the target: 207.3° and 43.6° up.
        MainActivityTest.point(117.3, 0, -133.6);
        // Angles are shown rounded to whole degrees: 207.3 gives 207 and 43.6 gives 44. Roll
        // -133.6° is -90° - 43.6°, and this lifts the back camera 43.6° above the horizon.
        assertEquals("AZ: 207° , El: 44° => AZ: 207°, El: 44°", MainActivityTest.text(activity, R.id.tvInfos));
        // Row halfHeight, column halfWidth: the pixel the tests treat as the screen centre.
        int centre = activity.halfHeight * activity.deviceWidth + activity.halfWidth;
        assertEquals(Color.GREEN, marker(activity)[centre]);

        MainActivityTest.point(30, 0, -100);
        int[] moved = marker(activity);
        // With the camera off the target the centre pixel is fully transparent (0), yet a red
        // marker must still appear somewhere on the view.
        assertEquals(0, moved[centre]);
        assertTrue(Arrays.stream(moved).anyMatch(pixel -> pixel == Color.RED));

        // A target 5° east of north, seen from 335°, lies 30° to the right.
        Bundle north = new Bundle();
        north.putDouble("targetAzimuth", 5);
        north.putDouble("targetElevation", 43.6);
        // This bundle carries only the two target angles, unlike the one from openArView, which
        // also holds the fix's latitude and longitude.
        ArAlignerActivity northward = Robolectric.buildActivity(ArAlignerActivity.class,
                new Intent().putExtra("params", north)).setup().get();
        // The same sideways hold adds 90° to the top's heading, so 245° puts the camera on 335°.
        // The target then sits at 5 - 335 = -330°, which wraps to +30°, to the right of centre.
        MainActivityTest.point(245, 0, -133.6);
        // Multiplying before dividing keeps the rounding small: halfWidth 540 gives column 810,
        // and an odd 541 gives 811 rather than 810.
        int right = northward.halfWidth * 3 / 2;
        assertEquals(Color.RED, marker(northward)[northward.halfHeight * northward.deviceWidth + right]);
    }

    @Test
    public void deniedCameraShowsAnError() {
        Intent params = MainActivityTest.openArView(false);
        // The denial is set before the activity is built, so the camera request it makes during
        // setup can only be refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        ArAlignerActivity activity = Robolectric.buildActivity(ArAlignerActivity.class, params).setup().get();
        // answer replies to the activity's last permission request, so this works only because the
        // activity asked for the camera during setup.
        MainActivityTest.answer(activity, false);
        assertEquals("The AR view needs the camera", ShadowToast.getTextOfLatestToast());
        // With the camera refused no world is built.
        assertNull(activity.world);
    }
}

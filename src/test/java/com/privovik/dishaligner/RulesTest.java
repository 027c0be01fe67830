/*
 * Checks the app's plain rules against known numbers: look angles for fixed places, the
 * step-and-reset rule of the smoothing filter, that one world object serves every context, and
 * that a ButterKnife binding can be undone only once.
 */
package com.privovik.dishaligner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void calculationsGiveKnownLookAngles() {
        // The arguments read as observer latitude, observer longitude and satellite longitude:
        // 36.8 N, 10.18 E looking at 7° W.
        Calculations tunis = new Calculations(36.8, 10.18, -7.0);
        assertEquals(207.3, tunis.getAzimuth(), 0.05);
        assertEquals(43.6, tunis.getElevation(), 0.05);
        // Due south, at 45° north: the textbook 38.2° up.
        Calculations south = new Calculations(45, 10, 10);
        assertEquals(180, south.getAzimuth(), 0.05);
        assertEquals(38.2, south.getElevation(), 0.05);
        // South of the equator the arc lies to the north: 10° east of here is 19.4° east of north.
        assertEquals(19.4, new Calculations(-30, 10, 20).getAzimuth(), 0.05);
    }

    @Test
    public void lowPassSmoothsAndResetsOnJumps() {
        LowPassFilter filter = new LowPassFilter(0.5f);
        // Factor 0.5 starting from 0: 0 + 0.5 times (10 - 0) gives 5, then 5 + 0.5 times 5 gives
        // 7.5. The jump to 200 is taken as it is, instead of the 103.75 the same step would give.
        assertEquals(5f, filter.lowPass(10), 0);
        assertEquals(7.5f, filter.lowPass(10), 0);
        assertEquals(200f, filter.lowPass(200), 0);
    }

    @Test
    public void worldIsSharedAndCreatedOnce() {
        // An Application and then an Activity get the identical world, so it is kept once across
        // contexts.
        assertSame(CustomWorldHelper.generateObjects(RuntimeEnvironment.getApplication()),
                CustomWorldHelper.generateObjects(Robolectric.buildActivity(Activity.class).get()));
    }

    @Test
    public void secondUnbindThrows() {
        MainActivity activity = MainActivityTest.start();
        // Binding again returns a new Unbinder, whose first unbind clears the bound fields.
        Unbinder unbinder = ButterKnife.bind(activity);
        unbinder.unbind();
        assertNull(activity.searchSat);
        assertThrows(IllegalStateException.class, unbinder::unbind);
    }
}

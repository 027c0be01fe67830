/*
 * Wires views from a layout hierarchy into the fields of a MainActivity, and later clears them
 * again. Each constructor looks up every required view by id under a root view, casts it to the
 * expected widget type and stores it in the matching activity field. unbind then drops the
 * activity reference and nulls each of those fields. It must run after construction and only once,
 * since a second call throws.
 */
package com.privovik.dishaligner;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

public class MainActivity_ViewBinding implements Unbinder {

    /**
     * Held until unbind; a null value means the bindings were already cleared.
     */
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity activity) {
        // Uses the activity window's decor view as the search root, so each id must exist
        // somewhere under that window.
        this(activity, activity.getWindow().getDecorView());
    }

    public MainActivity_ViewBinding(MainActivity target, View source) {

        this.target = target;

        // The text names the field in the error ButterKnife raises when the id is absent or the
        // view is not the requested type, so the layout must supply every one of these views.
        target.searchSat = Utils.findRequiredViewAsType(source, R.id.searchSat, "field 'searchSat'",
                SearchView.class);

        target.tvLatitude = Utils.findRequiredViewAsType(source,
                R.id.tvLatitude, "field 'tvLatitude'", TextView.class);

        target.tvLongitude = Utils.findRequiredViewAsType(source,
                R.id.tvLongitude, "field 'tvLongitude'", TextView.class);

        target.tvAccuracy = Utils.findRequiredViewAsType(source,
                R.id.tvAccuracy, "field 'tvAccuracy'", TextView.class);

        target.tvAzimuth = Utils.findRequiredViewAsType(source,
                R.id.tvAzimuth, "field 'tvAzimuth'", TextView.class);

        target.tvElevation = Utils.findRequiredViewAsType(source,
                R.id.tvElevation, "field 'tvElevation'", TextView.class);

        target.tvSensorAzimuth = Utils.findRequiredViewAsType(source,
                R.id.tvSensorAzimuth, "field 'tvSensorAzimuth'", TextView.class);

        target.tvSensorElevation = Utils.findRequiredViewAsType(source,
                R.id.tvSensorElevation, "field 'tvSensorElevation'", TextView.class);

        target.ivUp = Utils.findRequiredViewAsType(source,
                R.id.ivUp, "field 'ivUp'", ImageView.class);

        target.ivDown = Utils.findRequiredViewAsType(source,
                R.id.ivDown, "field 'ivDown'", ImageView.class);

        target.ivLeft = Utils.findRequiredViewAsType(source,
                R.id.ivLeft, "field 'ivLeft'", ImageView.class);

        target.ivRight = Utils.findRequiredViewAsType(source,
                R.id.ivRight, "field 'ivRight'", ImageView.class);

        target.ivOk = Utils.findRequiredViewAsType(source,
                R.id.ivOk, "field 'ivOk'", ImageView.class);

        // The ad banner is looked up and cast the same way as plain widgets; a missing adView
        // fails binding like any other field.
        target.adView = Utils.findRequiredViewAsType(source,
                R.id.adView, "field 'adView'", AdView.class);

        target.btnCalculatePosition = Utils.findRequiredViewAsType(source,
                R.id.btnCalculatePosition, "field 'btnCalculatePosition'", Button.class);
    }

    @Override
    public void unbind() {

        MainActivity target = this.target;
        // Guards against a repeated unbind, which would otherwise pass silently over already-null
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared first so this binder no longer holds the activity, even before its fields are
        // released.
        this.target = null;

        // Nulling each field drops the activity's references to its views once bindings end.
        target.searchSat = null;

        target.tvLatitude = null;

        target.tvLongitude = null;

        target.tvAccuracy = null;

        target.tvAzimuth = null;

        target.tvElevation = null;

        target.tvSensorAzimuth = null;

        target.tvSensorElevation = null;

        target.ivUp = null;

        target.ivDown = null;

        target.ivLeft = null;

        target.ivRight = null;

        target.ivOk = null;

        target.adView = null;

        target.btnCalculatePosition = null;

    }

}

// Plain stand-in for the maker's AR library (com.privovik.beyondar), a renderer driving the camera:
// it renders nothing.
package com.privovik.beyondar.android.view;

import android.content.Context;
import android.view.SurfaceView;

public class CameraView extends SurfaceView {

    public CameraView(Context context) {
        super(context);
    }
}

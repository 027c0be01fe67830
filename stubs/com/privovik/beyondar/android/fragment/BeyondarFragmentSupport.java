// Plain stand-in for the maker's AR library (com.privovik.beyondar), a renderer driving the camera:
// it renders nothing.
package com.privovik.beyondar.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privovik.beyondar.android.view.CameraView;
import com.privovik.beyondar.android.world.World;

public class BeyondarFragmentSupport extends Fragment {

    private CameraView cameraView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cameraView = new CameraView(getContext());
        return cameraView;
    }

    public void setWorld(World world) {
    }

    public void setMaxDistanceToRender(float meters) {
    }

    public void setPushAwayDistance(float meters) {
    }

    public void setPullCloserDistance(float meters) {
    }

    public CameraView getCameraView() {
        return cameraView;
    }
}

// Stand-in for the map SDK's GoogleMap, which no reachable registry serves; a real map is a renderer
// fed by a server. This one draws nothing: it keeps its camera where the last moveCamera put it (a
// user's pan is such a move) and keeps the markers added to it. With no screen to look at,
// getMarkers tells what the map holds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 0.0f);
    private final List<MarkerOptions> mMarkers = new ArrayList<>();

    public void setMapType(int type) {
        mMapType = type;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.mCameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }
}

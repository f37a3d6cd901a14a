// Stand-in for the map SDK's MapFragment, which no reachable registry serves; a real map is a
// renderer fed by a server. This fragment draws nothing: once it is created it hands each waiting
// callback the same GoogleMap stand-in.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private GoogleMap mMap;
    private final List<OnMapReadyCallback> mCallbacks = new ArrayList<>();

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap != null) {
            callback.onMapReady(mMap);
        } else {
            mCallbacks.add(callback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMap = new GoogleMap();
        for (OnMapReadyCallback callback : mCallbacks) {
            callback.onMapReady(mMap);
        }
        mCallbacks.clear();
    }
}

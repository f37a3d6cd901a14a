// Stand-in for the map SDK's OnMapReadyCallback, which no reachable registry serves.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

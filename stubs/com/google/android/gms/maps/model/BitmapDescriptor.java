// Stand-in for the map SDK's BitmapDescriptor, which no reachable registry serves: the image a
// marker shows, named by its drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}

/*
 * Shows the stored destinations on a map around the current position. On view creation it puts a
 * new MapFragment in its container through the activity's framework fragment manager. Once the map
 * is ready, it centres on the last location kept in SharedMemory, or on a world view without one.
 * It then draws a marker for each stored entry marked as a destination or for display, and turns
 * on the my-location layer if a location permission is granted. Done just pops the back stack.
 */
package quasavo.com.recklessnavigation.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import quasavo.com.recklessnavigation.R;
import quasavo.com.recklessnavigation.settings.adapter.Destination;
import quasavo.com.recklessnavigation.settings.adapter.IconType;
import quasavo.com.recklessnavigation.settings.database.SettingsDatabase;
import quasavo.com.recklessnavigation.util.BaseFragment;
import quasavo.com.recklessnavigation.util.Logger;
import quasavo.com.recklessnavigation.util.SharedMemory;

public class NowCoordinateMapFragment extends BaseFragment {

    /**
     * Assigned in onMapReady before setMarker runs, so setMarker can add markers to it.
     */
    private GoogleMap mMap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_now_coordinate_map, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {

        final MapFragment mapFragment = MapFragment.newInstance();

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;

                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                SharedMemory sharedMemory = SharedMemory.getInstance();

                LatLng latLng;
                float zoom;
                // Accuracy, latitude and longitude all non-zero give zoom 15 at that point;
                // otherwise the camera opens at 0,0 with zoom 1.
                if ((0.0 != sharedMemory.getLocationAccuracy()) &&
                        (0.0 != sharedMemory.getLocationLatitude()) &&
                        (0.0 != sharedMemory.getLocationLongitude())) {
                    latLng = new LatLng(sharedMemory.getLocationLatitude(), sharedMemory.getLocationLongitude());

                    zoom = 15.0f;
                } else {
                    latLng = new LatLng(0.0, 0.0);

                    zoom = 1.0f;
                }

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

                // Called only from here, after the camera move, because adding markers needs the
                // ready map.
                setMarker();

                if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }

            }
        });

        ((AppCompatActivity) mContext).getFragmentManager().beginTransaction().replace(R.id.fragment_now_map_container, mapFragment).commit();

        Button button = view.findViewById(R.id.button_coordinate_done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Reads every row from the settings database, rebuilds a Destination from each bundle and adds
     * a marker with the entry's icon where the entry is a destination or is shown. Rows are
     * fetched with the loop index as the key, so searchAll must key them 0 to size minus 1. Each
     * icon_type must name an IconType constant for valueOf to succeed.
     */
    private void setMarker() {
        final SettingsDatabase database = new SettingsDatabase(mContext);
        database.openDatabase();
        SparseArray<Bundle> result = database.searchAll();
        Logger.d("List size is %d", result.size());

        for (int index = 0; index < result.size(); index++) {
            Bundle data = result.get(index);
            Destination destination = new Destination(
                    data.getBoolean("disp_destination"),
                    data.getBoolean("disp_register"),
                    data.getString("register_name"),
                    IconType.valueOf(data.getString("icon_type")),
                    data.getString("coordinate")
            );

            if (destination.isDestination() || destination.isDisplay()) {
                // Coordinates are stored as "latitude, longitude": "35.6, 139.7" splits into
                // "35.6" and " 139.7", and Double.valueOf ignores the space.
                String[] coordinate = destination.getCoordinate().split(",");
                // An empty coordinate fails to parse, and one without a comma has no second part.
                // Both throw into the catch below, and that entry gets no marker.
                try {
                    LatLng latLng = new LatLng(
                            Double.valueOf(coordinate[0]),
                            Double.valueOf(coordinate[1])
                    );
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);

                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.
                            fromResource(destination.getIcon().getId());
                    markerOptions.icon(bitmapDescriptor);
                    mMap.addMarker(markerOptions);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    // Do nothing.
                }
            }
        }
    }

    @Override
    protected void teardown() {

    }


}

/*
 * Lets the user pick a coordinate by panning a map. On view creation it places a new MapFragment
 * in the container through the activity's framework fragment manager. When the map is ready, it
 * centres on the last location kept in SharedMemory, or on a world view if there is none. Pressing
 * Done sends the camera centre to the callback set by registerResultCallback, tagged with the
 * index passed in ARGS_MAP_INDEX, and then pops the back stack.
 */
package quasavo.com.recklessnavigation.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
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
import com.google.android.gms.maps.model.LatLng;

import quasavo.com.recklessnavigation.R;
import quasavo.com.recklessnavigation.util.BaseFragment;
import quasavo.com.recklessnavigation.util.SharedMemory;

public class CoordinateMapFragment extends BaseFragment {

    /**
     * Argument key for the caller's row index; the index is echoed back in notifyCoordinate so the
     * caller knows which entry to update.
     */
    public static final String ARGS_MAP_INDEX = "ARGS_MAP_INDEX";

    /**
     * Set once the map is ready and null until then; Done skips the callback while it is null.
     */
    private GoogleMap mMap = null;

    private ICoordinateMapResult mResultCallback = null;

    public interface ICoordinateMapResult {
        /**
         * Longitude comes before latitude in this signature.
         */
        void notifyCoordinate(int fromFragmentIndex, double longitude, double latitude);
    }

    public void registerResultCallback(ICoordinateMapResult callback) {
        mResultCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_coordinate_map, container, false);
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
                // A location counts as known only if all three values are non-zero. For example,
                // accuracy 12.0 at 35.68, 139.76 opens at zoom 15, while a zero in any of them, as
                // before the first fix, opens at 0,0 with zoom 1.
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
                // The my-location layer is turned on only if either location permission is already
                // granted; no permission is requested here.
                if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                }

            }
        });

        ((AppCompatActivity) mContext).getFragmentManager().beginTransaction().replace(R.id.fragment_map_container, mapFragment).commit();

        Button button = view.findViewById(R.id.button_coordinate_done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fromFragmentIndex = getArguments().getInt(ARGS_MAP_INDEX, -1);

                // The result is sent only with a registered callback, an index in the arguments
                // and a ready map; the back stack is popped in every case.
                if (null != mResultCallback && -1 != fromFragmentIndex && null != mMap) {
                    mResultCallback.notifyCoordinate(fromFragmentIndex, mMap.getCameraPosition().target.longitude, mMap.getCameraPosition().target.latitude);
                }
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    protected void teardown() {

    }


}

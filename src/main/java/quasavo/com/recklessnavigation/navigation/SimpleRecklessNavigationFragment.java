/*
 * Sets up the plain navigation screen: it inflates its own layout, gives the base class the IDs of
 * its compass and destination-arrow image views, and in setup reads the destination list passed in
 * its arguments. The azimuth, location and accuracy hooks have empty bodies here, so any redrawing
 * from them has to come from the base class.
 */
package quasavo.com.recklessnavigation.navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quasavo.com.recklessnavigation.R;
import quasavo.com.recklessnavigation.settings.adapter.Destination;
import quasavo.com.recklessnavigation.util.Logger;

import java.util.ArrayList;

public class SimpleRecklessNavigationFragment extends NavigationBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v("");
        return inflater.inflate(R.layout.fragment_simple_reckless_navigation, container, false);
    }

    @Override
    protected int getCompassImageViewId() {
        return R.id.imageViewSimpleRecklessCompass;
    }

    @Override
    protected int getDestinationImageViewId() {
        return R.id.imageViewSimpleRecklessDestinationArrow;
    }

    @Override
    protected void updateAzimuth() {
    }

    @Override
    protected void updateLocation() {
    }

    @Override
    protected void updateAccuracy() {
    }

    @Override
    protected void setup(Context context) {
        // The argument stored under this key must be an ArrayList of Destination; the unchecked
        // cast puts it in the base class's mRegisterList.
        mRegisterList = (ArrayList<Destination>) getArguments().getSerializable(RecklessNavigationFragment.KEY_PARAM_DESTINATION_ARRAY);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.v("");
        super.onViewCreated(view, savedInstanceState);
        // 0xFFCCFFFF is an opaque ARGB light cyan.
        view.setBackgroundColor(0xFFCCFFFF);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void teardown() {
        Logger.v("");
    }
}

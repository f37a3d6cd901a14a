package quasavo.com.recklessnavigation.util;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of every screen. mContext and mListener hold the hosting activity while the fragment is
 * attached: setup runs right after they are set, teardown right before they are cleared.
 */
public abstract class BaseFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    protected Context mContext;
    protected OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mListener = (OnFragmentInteractionListener) context;
        setup(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        teardown();
        mContext = null;
        mListener = null;
    }

    protected void setup(Context context) {
    }

    protected abstract void teardown();
}

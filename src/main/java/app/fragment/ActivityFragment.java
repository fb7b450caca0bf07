package app.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * The cast in onAttach fails unless the attaching context is an Activity.
 */
public class ActivityFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here so the reference is held only between onAttach and onDetach.
        activity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not an Activity.
        activity = (Activity) context;
    }
}

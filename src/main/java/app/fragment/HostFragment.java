package app.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.lPT6_2;

public class HostFragment extends lPT6_2 {

    protected Activity activity;

    @Override
    public void ѹ() {
        super.ѹ();
        // Dropped here so the reference is held only between onAttach and ѹ.
        activity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not an Activity.
        activity = (Activity) context;
    }
}

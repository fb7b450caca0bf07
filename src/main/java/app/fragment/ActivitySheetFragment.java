package app.fragment;

import android.app.Activity;
import android.content.Context;

import com.google.android.material.bottomsheet.volatile__2;

public class ActivitySheetFragment extends volatile__2 {

    protected Activity activity;

    @Override
    public void ѹ() {
        super.ѹ();
        // Cleared here so the field holds a reference only between onAttach and ѹ.
        activity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not an Activity.
        activity = (Activity) context;
    }
}

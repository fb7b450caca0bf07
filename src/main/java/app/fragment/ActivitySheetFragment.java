package app.fragment;

import android.app.Activity;
import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ActivitySheetFragment extends BottomSheetDialogFragment {

    protected Activity activity;

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so the field holds a reference only between onAttach and onDetach.
        activity = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not an Activity.
        activity = (Activity) context;
    }
}

/*
 * Shows a bottom sheet of actions for one chosen range of audio and reports which action the user
 * picked. A static show method builds the sheet, puts the start and end times (in milliseconds)
 * and an optional list flag into its arguments, and replaces any sheet already shown under the
 * same tag. When the view is created, each button is wired to a numeric action id, and the range
 * is written as text. A tap sends the id to the caller's listener and then closes the sheet.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvoto.bestmp3audioeditor.R;

import java.util.Locale;

import base.BaseActivity;

import app.media.DebouncedClickListener;

public class MergeMixBottomSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    /**
     * Held only in this field and not in the arguments bundle, so the sheet calls back only
     * through the listener given by the method that showed it.
     */
    private ActionListener actionListener;

    /**
     * Gets 0 for play, 1 for share, 2 for remove, 3 for transcode and 4 for change time, as wired
     * in onCreateView.
     */
    public static interface ActionListener {
        void onAction(int actionId);
    }

    // Dismisses and removes a fragment already shown under the same tag.
    private static void removeExistingFragment(FragmentManager manager, String key) {
        Fragment existing = manager.findFragmentByTag(key);
        if (existing != null) {
            DialogFragment dialogFragment = (DialogFragment) existing;
            dialogFragment.dismiss();
            manager.beginTransaction().remove(existing).commit();
        }
    }

    /**
     * Splits each time into hours, minutes, seconds and tenths, and picks the long form whenever
     * the end time reaches an hour; for example, start 65432 and end 3725100 give
     * "00:01:05.4-01:02:05.1", while end 90000 gives "01:05.4-01:30.0".
     */
    private String formatRange(long start, long end) {
        long startSec = start / 1000 % 60;
        long startMin = (start / 1000 / 60) % 60;
        long startHour = (start / 1000 / 3600);
        // Keeps only the tenths digit of the leftover milliseconds, so 432 ms becomes 4.
        long startTenths = start % 1000 / 100;
        long endSec = end / 1000 % 60;
        long endMin = (end / 1000 / 60) % 60;
        long endHour = (end / 1000 / 3600);
        long endTenths = end % 1000 / 100;

        if (endHour > 0) {
            String startText = String.format(Locale.getDefault(), "%02d:%02d:%02d.%d", startHour, startMin, startSec, startTenths);
            String endText = String.format(Locale.getDefault(), "%02d:%02d:%02d.%d", endHour, endMin, endSec, endTenths);
            return String.format(Locale.US, "%s-%s", startText, endText);
        } else {
            String startText = String.format(Locale.US, "%02d:%02d.%d", startMin, startSec, startTenths);
            String endText = String.format(Locale.US, "%02d:%02d.%d", endMin, endSec, endTenths);
            return String.format(Locale.US, "%s-%s", startText, endText);
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Commits with commitAllowingStateLoss, so it can still run after the activity has saved its
     * state; "has_list" is never set here, so the remove button stays visible.
     */
    public static void show(BaseActivity baseActivity, final long start, final long end, ActionListener listener) {
        final MergeMixBottomSheet bottomSheet = new MergeMixBottomSheet();
        Bundle args = new Bundle();
        args.putLong("start_time", start);
        args.putLong("end_time", end);
        bottomSheet.setArguments(args);
        bottomSheet.setActionListener(listener);
        FragmentManager manager = baseActivity.getSupportFragmentManager();
        removeExistingFragment(manager, "MergeMixBottomSheet");
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(bottomSheet, "MergeMixBottomSheet");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Unlike show, this stores the list flag and goes through DialogFragment.show, which commits
     * in the normal way.
     */
    public static void showWithList(BaseActivity baseActivity, boolean hasList, long start, long end, ActionListener listener) {
        final MergeMixBottomSheet bottomSheet = new MergeMixBottomSheet();
        bottomSheet.setActionListener(listener);
        Bundle args = new Bundle();
        args.putBoolean("has_list", hasList);
        args.putLong("start_time", start);
        args.putLong("end_time", end);
        bottomSheet.setArguments(args);
        FragmentManager manager = baseActivity.getSupportFragmentManager();
        removeExistingFragment(manager, "MergeMixBottomSheet");
        bottomSheet.show(manager, "MergeMixBottomSheet");
    }

    /**
     * The listener runs before dismiss, so the caller handles the action while the sheet is still
     * attached.
     */
    private void notifyAction(int action) {
        if (actionListener != null) {
            actionListener.onAction(action);
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merge_mix_bottom_sheet, container, false);
        view.findViewById(R.id.play).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                notifyAction(0);
            }
        });

        view.findViewById(R.id.share).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                notifyAction(1);
            }
        });

        view.findViewById(R.id.remove).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                notifyAction(2);
            }
        });

        view.findViewById(R.id.transcode).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                notifyAction(3);
            }
        });

        // "has_list" defaults to true, so the remove button is hidden only when a caller passed
        // false.
        if (getArguments() != null && !getArguments().getBoolean("has_list", true)) {
            view.findViewById(R.id.remove).setVisibility(View.GONE);
        }

        view.findViewById(R.id.change_time).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                notifyAction(4);
            }
        });

        // With no arguments, the range label keeps whatever text the layout gives it.
        Bundle args = getArguments();
        if (args != null) {
            TextView startEndTime = view.findViewById(R.id.start_end_time);
            startEndTime.setText(formatRange(args.getLong("start_time", 0), args.getLong("end_time", 0)));
        }
        return view;
    }
}

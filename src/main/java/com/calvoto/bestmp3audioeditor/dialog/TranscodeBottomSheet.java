/*
 * show stores the MergeMixItem on a new sheet, sets a no-title style, replaces any earlier sheet
 * under the same tag and adds it. onCreateView inflates and binds the views, then
 * onActivityCreated wires the buttons and seeds both seek bars from the item. Each bar stores an
 * offset value: speed 50 to 200 percent maps to progress 0 to 150, and amplify -20 to 20 dB maps
 * to 0 to 40. Preview passes the current values to TranscodePreviewDialog without changing the
 * item.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvoto.bestmp3audioeditor.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Locale;

import app.media.NoOpSeekBarListener;

import base.BaseActivity;

import app.media.DebouncedClickListener;

/**
 * Bottom sheet for picking playback speed and amplification. OK writes both values back to the
 * item, and Cancel discards them.
 */
public class TranscodeBottomSheet extends BottomSheetDialogFragment {

    /**
     * Filled by TranscodeBottomSheet_ViewBinding, so they are null until onCreateView has bound
     * the layout.
     */
    Button mCancel, mOk, mPreview;
    TextView mSpeedValue, mAmplifyValue;
    SeekBar mSeekSpeed, mSeekAmplify;

    /**
     * May be null; OK then writes nothing, and the preview button stays hidden.
     */
    private MergeMixItem item;

    // Dismisses and removes a sheet already shown under this tag
    private static void removeExistingFragment(FragmentManager manager, String alias) {
        // The cast assumes whatever is registered under the tag is a DialogFragment.
        Fragment existed = manager.findFragmentByTag(alias);
        if (existed != null) {
            DialogFragment sheet = (DialogFragment) existed;
            sheet.dismiss();
            manager.beginTransaction().remove(existed).commit();
        }
    }

    public static void show(BaseActivity activity, MergeMixItem item) {
        TranscodeBottomSheet sheet = new TranscodeBottomSheet();
        sheet.setItem(item);
        // The style is set before the sheet is added, so it applies when the dialog is created.
        sheet.setStyle(STYLE_NO_TITLE, R.style.TranscodeBottomSheetTheme);
        FragmentManager manager = activity.getSupportFragmentManager();
        removeExistingFragment(manager, "TranscodeBottomSheet");
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(sheet, "TranscodeBottomSheet");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merge_mix_transcode_bottom_sheet, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With the dialog not cancelable, back presses and outside taps no longer cancel it. The
        // key listener below then gives back its own dismiss.
        getDialog().setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on key release dismisses once per press; the down event returns
                // false and passes through.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // Cancel dismisses without touching the item.
        mCancel.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });

        // Preview reads from the item, so it is hidden when there is none. INVISIBLE keeps its
        // space in the layout.
        mPreview.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);

        // The preview is reachable only when item is non-null, since the button is hidden
        // otherwise. It uses the bars' current, unsaved values.
        mPreview.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                String filePath = item.getFilePath();
                int speed = progressToSpeed(mSeekSpeed.getProgress());
                int amplify = progressToAmplify(mSeekAmplify.getProgress());
                TranscodePreviewDialog.showPreview(baseActivity, filePath, speed, amplify,
                        item.getStartTime(), item.getEndTime());
            }
        });

        mOk.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                // The item changes only here, when OK is pressed.
                if (item != null) {
                    item.setSpeed(progressToSpeed(mSeekSpeed.getProgress()));
                    item.setAmplify(progressToAmplify(mSeekAmplify.getProgress()));
                }

                dismiss();
            }
        });

        // With no item the sheet starts at 100% speed and 0 dB.
        int speed = item != null ? item.getSpeed() : 100;
        int amplify = item != null ? item.getAmplify() : 0;

        initSpeedSeek(speed);
        initAmplifySeek(amplify);
    }

    private void initSpeedSeek(int speed) {
        // A max of 150 with the +50 offset covers 50 to 200 percent. An item speed of 100 gives
        // progress 50 and the label 100%.
        mSeekSpeed.setMax(150);
        mSeekSpeed.setProgress(speedToProgress(speed));
        mSpeedValue.setText(getContext().getString(R.string.merge_mix_speed_label_sheet,
                String.format(Locale.getDefault(), "%d%%", progressToSpeed(mSeekSpeed.getProgress()))));

        mSeekSpeed.setOnSeekBarChangeListener(new NoOpSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags refresh the label; the initial text is set above.
                if (fromUser) {
                    mSpeedValue.setText(getContext().getString(R.string.merge_mix_speed_label_sheet,
                            String.format(Locale.getDefault(), "%d%%", progressToSpeed(progress))));
                }
            }
        });
    }

    private void initAmplifySeek(int amplify) {
        // A max of 40 with the -20 offset covers -20 to 20 dB. An item value of 0 dB gives
        // progress 20.
        mSeekAmplify.setMax(40);
        mSeekAmplify.setProgress(amplifyToProgress(amplify));
        mAmplifyValue.setText(getContext().getString(R.string.merge_mix_amplify_label_sheet,
                String.format(Locale.getDefault(), "%ddB", progressToAmplify(mSeekAmplify.getProgress()))));

        mSeekAmplify.setOnSeekBarChangeListener(new NoOpSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This label refreshes on every progress change, not only on user drags.
                mAmplifyValue.setText(getContext().getString(R.string.merge_mix_amplify_label_sheet,
                        String.format(Locale.getDefault(), "%ddB", progressToAmplify(progress))));
            }
        });
    }

    /**
     * Inverse of progressToSpeed; SeekBar clamps out-of-range results, so a speed of 300 gives
     * 250, which is clamped to 150 and shown as 200%.
     */
    private int speedToProgress(int percentage) {
        return percentage - 50;
    }

    /**
     * Inverse of progressToAmplify: 0 dB gives 20, and -20 dB gives 0.
     */
    private int amplifyToProgress(int db) {
        return db + 20;
    }

    private int progressToSpeed(int progress) {
        return progress + 50;
    }

    private int progressToAmplify(int progress) {
        return progress - 20;
    }

    private void setItem(MergeMixItem item) {
        this.item = item;
    }
}

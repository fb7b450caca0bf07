/*
 * Builds a bottom sheet of tappable option tiles for one audio file and reports the chosen tile
 * back through a Message. show stores the Message and path on a new sheet, removes any earlier
 * sheet under the same tag, and adds the new one. When onCreateView runs, it inflates the layout,
 * binds the container and builds the grid. The ringtone and notification tiles depend on the path,
 * and the share tiles depend on which apps are installed. A tap puts the tile's view id into the
 * Message's what, sends it to its target and dismisses the sheet.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvoto.bestmp3audioeditor.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.media.DebouncedClickListener;
import app.media.MediaStoreUtils;
import app.media.MediaUtils;

import base.BaseActivity;

import widget.OptionItemView;

public class ProcessingAudioOptionsSheet extends BottomSheetDialogFragment {

    /**
     * Message whose what is overwritten with the tapped tile's id; when null, a tap only dismisses
     * the sheet.
     */
    private Message callback;
    /**
     * Read only by buildOptionRows, to decide whether the ringtone and notification tiles appear.
     */
    private String filePath;

    /**
     * Set by ProcessingAudioOptionsSheet_ViewBinding during bind; each built row is appended here.
     */
    @BindView(R.id.container)
    LinearLayout mContainer;

    /**
     * Callback and path are set before the transaction, so they are already in place when
     * onCreateView builds the tiles. commitAllowingStateLoss lets this run even after the activity
     * saved its state, at the risk of the sheet not being restored.
     */
    public static void show(BaseActivity activity, Message callback, String filePath) {
        ProcessingAudioOptionsSheet sheet = new ProcessingAudioOptionsSheet();
        sheet.setCallback(callback);
        sheet.setFilePath(filePath);

        FragmentManager manager = activity.getSupportFragmentManager();
        // Clearing the tag first keeps at most one of these sheets attached at a time.
        removeExistingFragment(manager, "ProcessingAudioOptionsSheet");
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(sheet, "ProcessingAudioOptionsSheet");
        transaction.commitAllowingStateLoss();
    }

    // Dismisses and removes a sheet already shown under this tag
    private static void removeExistingFragment(FragmentManager manager, String tag) {
        Fragment existing = manager.findFragmentByTag(tag);
        // The cast assumes whatever is registered under the tag is a DialogFragment.
        if (existing != null) {
            ((DialogFragment) existing).dismiss();
            manager.beginTransaction().remove(existing).commit();
        }
    }

    private void setCallback(Message callback) {
        this.callback = callback;
    }

    private void setFilePath(String path) {
        this.filePath = path;
    }

    /**
     * Each tile gets its own instance; the option code is taken from the clicked view's id rather
     * than stored in the listener.
     */
    private class OptionClickListener extends DebouncedClickListener {

        @Override
        public void onDebouncedClick(View v) {
            if (callback != null) {
                // The id was set from OptionItem.itemId, so tapping Cut sends what = 3.
                callback.what = v.getId();
                callback.sendToTarget();
            }
            // Dismisses even when there is no callback to notify.
            dismiss();
        }
    }

    /**
     * getRealSize gives the full display size in pixels, including system bars, not the width of
     * the sheet itself.
     */
    private int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point screenSize = new Point();
        display.getRealSize(screenSize);
        return screenSize.x;
    }

    private void buildOptionRows() {
        Context ctx = getContext();
        // getContext is null when the fragment is detached; no rows are built then.
        if (ctx == null) return;

        int columns = 4;
        // Splits the screen width minus the container's side padding into four cells, dropping any
        // remainder: 1080 px with 24 px padding on each side gives (1080 - 48) / 4 = 258 px per
        // cell.
        int itemWidth = (getScreenWidth(getContext()) - (mContainer.getPaddingRight() + mContainer.getPaddingLeft())) / columns;

        List<OptionItem> items = new ArrayList<>();
        // The first numbers, 1 to 15, are the codes the callback receives as what, so they must
        // stay stable for the receiver.
        items.add(OptionItem.create(1, R.string.play, R.drawable.ic_option_play));
        items.add(OptionItem.create(2, R.string.share, R.drawable.ic_option_share));
        items.add(OptionItem.create(3, R.string.cut, R.drawable.ic_option_cut));
        items.add(OptionItem.create(4, R.string.convert, R.drawable.ic_option_convert));

        // Only paths that MediaStoreUtils accepts get the ringtone and notification tiles.
        if (MediaStoreUtils.isSupportedAudio(filePath)) {
            items.add(OptionItem.create(5, R.string.default_ringtone, R.drawable.ic_option_ringtone));
            items.add(OptionItem.create(6, R.string.default_notification, R.drawable.ic_option_notification));
        }

        List<OptionItem> shareItems = new ArrayList<>();

        // At most one email tile is added: code 7 when the Gmail package is installed, otherwise
        // code 8 for the stock email app. Both share a title and icon, so only the code tells them
        // apart.
        if (MediaUtils.isPackageInstalled(ctx, "com.google.android.gm")) {
            shareItems.add(OptionItem.create(7, R.string.email,
                    R.drawable.ic_option_email));
        } else if (MediaUtils.isPackageInstalled(ctx, "com.android.email")) {
            shareItems.add(OptionItem.create(8, R.string.email,
                    R.drawable.ic_option_email));
        }

        if (MediaUtils.isPackageInstalled(ctx, "com.google.android.apps.docs")) {
            shareItems.add(OptionItem.create(9, R.string.upload_drive, R.drawable.ic_option_drive));
        }
        if (MediaUtils.isPackageInstalled(ctx, "com.dropbox.android")) {
            shareItems.add(OptionItem.create(10, R.string.upload_dropbox, R.drawable.ic_option_dropbox));
        }
        if (MediaUtils.isPackageInstalled(ctx, "com.soundcloud.android")) {
            shareItems.add(OptionItem.create(11, R.string.upload_soundcloud, R.drawable.ic_option_soundcloud));
        }
        if (MediaUtils.isPackageInstalled(ctx, "com.whatsapp")) {
            shareItems.add(OptionItem.create(12, R.string.share_whatsapp, R.drawable.ic_option_whatsapp));
        }
        if (!shareItems.isEmpty()) {
            items.addAll(shareItems);
        }

        // Rename, delete and info always close the list, after any share tiles.
        items.add(OptionItem.create(13, R.string.rename, R.drawable.ic_option_rename));
        items.add(OptionItem.create(14, R.string.delete, R.drawable.ic_option_delete));
        items.add(OptionItem.create(15, R.string.more_info, R.drawable.ic_option_info));

        // Lays the options out in rows of four, padding the last row with empty cells
        int optionsSize = items.size();
        // Rounds up: 9 options give 9 / 4 = 2, plus 1 for the remainder, which makes 3 rows.
        int rows = optionsSize / columns;
        if ((optionsSize % columns) != 0) {
            rows += 1;
        }

        for (int i = 0; i < rows; i++) {
            LinearLayout row = new LinearLayout(ctx);
            row.setGravity(Gravity.CENTER);
            // One params object, itemWidth wide, is shared by every cell in the row.
            LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int c = 0; c < columns; c++) {
                int position = columns * i + c;
                // Positions past the list get an empty FrameLayout of the same width. With 9
                // options, the last row holds 1 tile and 3 blanks, so the centered row keeps the
                // tile in the first column.
                if (position < optionsSize) {
                    OptionItem option = items.get(position);
                    OptionItemView itemView = new OptionItemView(ctx);
                    itemView.setIcon(option.iconRes);
                    itemView.setTitle(getString(option.titleRes));
                    // The view id carries the option code that OptionClickListener copies into the
                    // Message.
                    itemView.setId(option.itemId);
                    itemView.setOnClickListener(new OptionClickListener());
                    row.addView(itemView, rowLayout);
                } else {
                    FrameLayout empty = new FrameLayout(ctx);
                    row.addView(empty, rowLayout);
                }
            }
            // Rows stack vertically in the container, each filling its width.
            mContainer.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.processing_audio_options_sheet, container, false);
        // Binding must happen before buildOptionRows, which reads mContainer.
        ButterKnife.bind(this, root);
        buildOptionRows();
        return root;
    }

    /**
     * Pairs an option's callback code with its title and icon resources.
     */
    private static class OptionItem {
        int titleRes;
        int iconRes;
        int itemId;

        static OptionItem create(int itemId, int titleRes, int iconRes) {
            OptionItem item = new OptionItem();
            item.titleRes = titleRes;
            item.iconRes = iconRes;
            item.itemId = itemId;
            return item;
        }
    }
}

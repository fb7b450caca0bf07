/*
 * Shows a dialog of media file details. The static show method packs the path and title into the
 * fragment arguments and replaces any dialog already added under the MediaInfoDialog tag.
 * onCreateDialog reads them back, inflates the layout, has populateInfo fill it from InfoGrabber
 * metadata and file attributes, and wraps it in an AlertDialog. A read failure or an empty path
 * ends in dismiss(), which is overridden to dismiss allowing state loss and swallow any exception.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import app.media.FileUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.media.MediaUtils;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.ffmpeg.nativehelper.InfoGrabber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.media2.ChannelLayout;

import base.BaseActivity;

public class MediaInfoDialog extends DialogFragment {

    public static void show(BaseActivity activity, String filePath, String title) {
        Fragment f = new MediaInfoDialog();
        Bundle args = new Bundle();
        args.putString("path", filePath);
        args.putString("title", title);
        f.setArguments(args);
        FragmentManager manager = activity.getSupportFragmentManager();
        // Removing the old instance first keeps a second call from stacking a new dialog over the
        // previous one.
        removeExisting(manager, "MediaInfoDialog");
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(f, "MediaInfoDialog");
        // commitAllowingStateLoss lets this run even after the activity has saved its state,
        // though the add is then not kept if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    private static void removeExisting(FragmentManager manager, String tag) {
        Fragment f = manager.findFragmentByTag(tag);
        // The cast expects whatever is registered under the tag to be a DialogFragment; it is
        // dismissed and then removed in its own transaction.
        if (f != null) {
            ((DialogFragment) f).dismiss();
            manager.beginTransaction().remove(f).commit();
        }
    }

    /**
     * The codec, resolution, bitrate, channel and sample-rate fields show N/A when empty or not
     * positive; name, location, size, date, format and duration are filled whenever the metadata
     * could be read.
     */
    private void populateInfo(View contentView, String filePath) {

        InfoGrabber.MediaInfo info = InfoGrabber.from(new File(filePath));
        // A null result calls dismiss() and returns before any view is filled.
        if (info == null) {
            MediaUtils.showToastResource(getActivity().getApplicationContext(), R.string.unable_read_file, false);
            dismiss();
            return;
        }

        // Scales by 1000 and adds 0.5 before truncating, which rounds half up for non-negative
        // values, e.g. 2.3456 gives 2345.6 + 0.5 = 2346.1, stored as 2346.
        long duration = (long) ((info.getDuration() * 1000) + 0.5);
        String vCodec = info.getVideoCodecName();
        String aCodec = info.getAudioCodecName(),
                vData, aData, channels, aSample;
        int vWidth = info.getVideoWidth(), vHeight = info.getVideoHeight();
        double vBitRate = info.getVideoBitrate(), aBitRate = info.getAudioBitrate();
        int aSamplingRate = info.getAudioSampleRate(), aChannels = info.getAudioChannels();

        // Spaces are stripped from the formatted size, so a result such as '1.5 MB' shows as
        // '1.5MB'. The date uses a fixed US pattern: short weekday, full month name, day, then the
        // year with no space after the comma.
        String fileName = FileUtils.getFileName(filePath),
                size = FileUtils.formatSize(new File(filePath).length()).replace(" ", ""), format,
                dateStr = new SimpleDateFormat("EE MMMM dd,yyyy",
                        Locale.US).format(new File(filePath).lastModified()),
                extension = FileUtils.getExtension(filePath),
                durationStr, resolution, vBitRateStr, aBitRateStr, location,
                na = "N/A";

        AppCompatTextView name = contentView.findViewById(R.id.name);
        AppCompatTextView locationTv = contentView.findViewById(R.id.location);
        AppCompatTextView sizeTv = contentView.findViewById(R.id.size);
        AppCompatTextView dateTv = contentView.findViewById(R.id.date);
        AppCompatTextView formatTv = contentView.findViewById(R.id.format);
        AppCompatTextView vCodecTv = contentView.findViewById(R.id.video_codec);
        AppCompatTextView aCodecTv = contentView.findViewById(R.id.audio_codec);
        AppCompatTextView durationTv = contentView.findViewById(R.id.duration);
        AppCompatTextView resolutionTv = contentView.findViewById(R.id.resolution);
        AppCompatTextView vBitRateTv = contentView.findViewById(R.id.video_bitrate);
        AppCompatTextView aBitRateTv = contentView.findViewById(R.id.audio_bitrate);
        AppCompatTextView aSampleTv = contentView.findViewById(R.id.audio_sample);
        AppCompatTextView aChannelTv = contentView.findViewById(R.id.audio_channel);

        name.setText(fileName);
        // The parent directory, not the full path, is shown through the storage display mapping.
        location = MediaUtils.getStorageDisplayPath(getActivity(), FileUtils.getParentDir(filePath));
        locationTv.setText(location);
        sizeTv.setText(size);
        dateTv.setText(dateStr);
        // One leading dot is dropped before upper-casing, so '.mp3' and 'mp3' both show 'MP3'.
        format = extension.startsWith(".") ? extension.substring(1).toUpperCase() :
                extension.toUpperCase();
        formatTv.setText(format);

        // The US locale keeps digits and the decimal point the same whatever the device language.
        Locale locale = Locale.US;

        if (TextUtils.isEmpty(vCodec)) vData = na;
        else vData = vCodec.toUpperCase();
        vCodecTv.setText(vData);

        if (TextUtils.isEmpty(aCodec)) aData = na;
        else aData = aCodec.toUpperCase();
        aCodecTv.setText(aData);

        durationStr = MediaUtils.formatDuration(duration);
        durationTv.setText(durationStr);

        // Both sides must be positive, e.g. a width of 1920 with a height of 0 shows N/A rather
        // than '1920x0'.
        if (vWidth > 0 && vHeight > 0) {
            resolution = String.format(locale,"%dx%d", vWidth, vHeight);
        }
        else resolution = na;
        resolutionTv.setText(resolution);

        // Bitrates print with one decimal and are not rescaled, e.g. 128 becomes '128.0 kb/s'.
        if (vBitRate <= 0) vBitRateStr = na;
        else vBitRateStr = String.format(locale, "%.1f kb/s", vBitRate);
        vBitRateTv.setText(vBitRateStr);

        if (aBitRate <= 0) aBitRateStr = na;
        else aBitRateStr = String.format(locale, "%.1f kb/s", aBitRate);
        aBitRateTv.setText(aBitRateStr);

        // A count equal to the MONO or STEREO layout's channel count shows that layout's name;
        // other positive counts show the bare number.
        if (aChannels <= 0) channels = na;
        else if (aChannels == ChannelLayout.MONO.getChannels())
            channels = ChannelLayout.MONO.getName();
        else if (aChannels == ChannelLayout.STEREO.getChannels())
            channels = ChannelLayout.STEREO.getName();
        else channels = String.valueOf(aChannels);
        aChannelTv.setText(channels);

        // e.g. 44100 shows as '44100 Hz'.
        if (aSamplingRate <= 0) aSample = na;
        else aSample = String.format(locale, "%d Hz", aSamplingRate);
        aSampleTv.setText(aSample);
    }

    // Dismisses without letting a failure in the fragment state escape.
    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception ignored) {}
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments there is no path to read, so the default dialog is returned untouched.
        if (args == null) return super.onCreateDialog(savedInstanceState);
        String filePath = args.getString("path");
        String title = args.getString("title");

        // An empty path calls dismiss() but still returns a default dialog.
        if (TextUtils.isEmpty(filePath)) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        View contentView = LayoutInflater.from(getActivity())
                .inflate(R.layout.media_info_alert, null);

        // Views are filled before the builder runs. If the file cannot be read, populateInfo calls
        // dismiss(), yet a dialog is still built and returned.
        populateInfo(contentView, filePath);

        // An empty or null title falls back to the string resource.
        return new AlertDialog
                .Builder(getActivity(), R.style.MediaInfoLightDialogStyle)
                .setTitle(TextUtils.isEmpty(title) ? getString(R.string.out_folder_info_alert_title) :
                        title)
                .setView(contentView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // The empty body still gives an OK button, and the AlertDialog closes itself
                    // after the click.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(true)
                .create();
    }
}

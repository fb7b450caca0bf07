/*
 * A dialog fragment that collects the output settings for a cut audio range and reports them as a
 * Bundle on a Message sent back to its target. The settings are file name, format, bitrate, sample
 * rate, channel layout, fades, volume and tags. show configures a new instance through private
 * setters and then adds it. onActivityCreated wires the buttons, then setupVolumeSeek and
 * populateSpinners build per-format option lists. Choosing a format refills the dependent spinners
 * and picks that format's defaults. saveAudio turns the selected labels and positions back into
 * values, so each spinner's list and the map list behind it must stay in the same order.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import media.codec.FlacCodec;
import media.codec.PcmCodec;

import codec.CodecInfo;
import codec.Codec;
import codec.FloatCodec;

import media.codec.Mp3Codec;
import media.codec.VorbisCodec;
import media.codec.AmrWbCodec;
import media.codec.AacCodec;
import media.codec.WmaCodec;
import media.codec.Ac3Codec;
import media.codec.AmrNbCodec;
import media.codec.OpusCodec;
import media.codec.M4aCodec;

import app.media.NoOpSeekBarListener;
import util.SimpleTextWatcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.fragment.HostFragment;

import com.calvoto.bestmp3audioeditor.MyApp;
import com.calvoto.bestmp3audioeditor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.media2.ChannelLayout;

import base.BaseActivity;

import app.media.DebouncedClickListener;

import config.AppConfig;

import tags.Tag;

/**
 * Fragment shown as a dialog; all of its state is set by show through private setters before the
 * fragment is added.
 */
public class CutAudioSaveDialog extends HostFragment {

    /**
     * Order sets the format spinner positions. Index 0 fills the spinners at first, and a match on
     * originalFormat decides which index is selected at start.
     */
    private static final Codec[] FORMATS = {
            new Mp3Codec(),
            new AacCodec(),
            new M4aCodec(),
            new WmaCodec(),
            new OpusCodec(),
            new Ac3Codec(),
            new VorbisCodec(),
            new AmrNbCodec(),
            new AmrWbCodec()
    };

    /**
     * The fade spinner position equals the index here, and saveAudio reads the value back by that
     * position. Position 0 means no fade, and each value is also the quantity given to the plural
     * fade label.
     */
    private final static int[] FADE_STEPS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    @BindView(R.id.filename)
    EditText mFileName;

    @BindView(R.id.format)
    AppCompatSpinner mSpinFormat;

    @BindView(R.id.bitrate)
    AppCompatSpinner mSpinBitrate;

    @BindView(R.id.volume_seek)
    AppCompatSeekBar mVolumeSeek;

    @BindView(R.id.volume_txt)
    AppCompatTextView mVolumeTxt;

    @BindView(R.id.sample_rate)
    AppCompatSpinner mSpinSampleRate;

    @BindView(R.id.fadein_spinner)
    AppCompatSpinner mSpinFadeIn;

    @BindView(R.id.fadeout_spinner)
    AppCompatSpinner mSpinFadeOut;

    @BindView(R.id.channel)
    AppCompatSpinner mSpinChannel;

    @BindView(R.id.btn_edit_tag)
    Button mEditTag;

    @BindView(R.id.btn_save)
    Button mBtnSave;

    @BindView(R.id.btn_cancel)
    Button mCancel;

    //Data
    private String sourcePath;
    /**
     * Compared with each codec's displayName, ignoring case, to choose the initial format and mark
     * it in the adapter. In basic mode it is sent unchanged as format_name.
     */
    private String originalFormat; //format of the original file
    /**
     * Keyed by the Codec objects in FORMATS. Lookups with the spinner's selected item work because
     * the adapter wraps that same array.
     */
    private Map<Codec, List<String>> bitratesByFormat;
    private Map<Codec, List<String>> sampleRatesByFormat;
    /**
     * Each list is in the same order as the names shown in the channel spinner, so saveAudio can
     * index it by spinner position. Non-AMR lists start with the auto entry.
     */
    private Map<Codec, List<ChannelLayout>> channelsByFormat;
    /**
     * Its obj may carry an initial file name. On save its data is filled and it is sent to its
     * target.
     */
    private Message resultMessage;
    private Tag tagData = new Tag();
    private long startTime;
    private long endTime;
    /**
     * Controls whether the advanced section is shown and whether saveAudio reports codec, bitrate
     * and effect settings.
     */
    private boolean advancedMode = false;

    /**
     * Setters run before the transaction so the fields are set by the time the fragment's
     * lifecycle calls start. commitAllowingStateLoss lets the add go through even after the
     * activity has saved its state.
     */
    public static void show(BaseActivity activity, String path,
                            long startTime, long endTime,
                            Tag tagData,
                            String originalFormat,
                            boolean advancedMode,
                            Message resultMessage) {

        CutAudioSaveDialog dialog = new CutAudioSaveDialog();
        dialog.setResultMessage(resultMessage);
        dialog.setTagData(tagData);
        dialog.setOriginalFormat(originalFormat);
        dialog.setAdvancedMode(advancedMode);
        dialog.setSourcePath(path);
        dialog.setTimeRange(startTime, endTime);

        FragmentManager fm = activity.getSupportFragmentManager();
        removeExistingDialog(fm);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, "CutAudioSaveDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Builds the bitrate, sample rate and channel lists for each format and the fade labels. It
     * fills the spinners for FORMATS[0], installs the format adapter and listener, and then
     * selects originalIndex, which makes the listener refill the lists for that format.
     */
    private void populateSpinners() {

        bitratesByFormat = new HashMap<>();
        sampleRatesByFormat = new HashMap<>();
        channelsByFormat = new HashMap<>();

        // index starts at -1 so the first increment gives 0. If no display name matches,
        // originalIndex stays 0 and the first format is selected.
        int index = -1, originalIndex = 0;

        for (Codec c : FORMATS) {

            index++;

            // A null or empty originalFormat skips the comparison entirely.
            if (!TextUtils.isEmpty(originalFormat) && c.displayName().equalsIgnoreCase(originalFormat)) {
                originalIndex = index;
            }

            /* Set bitrates */
            FloatCodec floatCodec = (FloatCodec) c;
            // A null or empty list adds no CBR labels for this format.
            List<Float> cbrRates = floatCodec.getCbrBitrates();
            List<String> cbrBitrates = new ArrayList<String>();
            if (cbrRates != null && !cbrRates.isEmpty()) {
                for (float sz : cbrRates) {
                    // AMR bitrates are fractional, so they keep two decimals. This yields
                    // labels such as "10.20 kb/s CBR" and "8.85 kb/s CBR", which the per-format
                    // defaults below must match exactly. Other formats are truncated to whole
                    // numbers.
                    if (c instanceof AmrNbCodec || c instanceof AmrWbCodec) {
                        cbrBitrates.add(String.format(Locale.US, "%s kb/s CBR", String.format(Locale.US, "%.2f", sz)));
                    } else {
                        // Truncated, not rounded: 64.0 gives "64 kb/s CBR" and 127.9 gives "127
                        // kb/s CBR".
                        int kb = (int) sz;
                        cbrBitrates.add(String.format(Locale.US, "%s kb/s CBR", String.valueOf(kb)));
                    }
                }
            }

            // ABR labels exist only for Vorbis and come from its quality levels, truncated to
            // whole numbers like CBR.
            List<String> abrBitrates = new ArrayList<String>();
            if (c instanceof VorbisCodec) {
                List<Float> levels = floatCodec.getQualityLevels();
                if (levels != null && !levels.isEmpty()) {
                    for (float sz : levels) {
                        int kb = (int) sz;
                        abrBitrates.add(String.format(Locale.US, "%s kb/s ABR", String.valueOf(kb)));
                    }
                }
            }

            List<String> vbrBitrates = new ArrayList<String>();
            // VBR labels come only from codecs that also implement CodecInfo. The ints are printed
            // as they are.
            if (c instanceof CodecInfo) {
                CodecInfo codecInfo = (CodecInfo) c;
                for (int br : codecInfo.getVbrBitrates()) {
                    vbrBitrates.add(String.format(Locale.US, "%s kb/s VBR", br));
                }
            }

            // Order is VBR, then ABR, then CBR. The defaults below are found by label text, not by
            // position, and saveAudio reads the mode back from the label's last word.
            List<String> bitrateList = new ArrayList<String>();
            if (!vbrBitrates.isEmpty()) {
                bitrateList.addAll(vbrBitrates);
            }

            if (!abrBitrates.isEmpty()) {
                bitrateList.addAll(abrBitrates);
            }

            if (!cbrBitrates.isEmpty()) {
                bitrateList.addAll(cbrBitrates);
            }

            bitratesByFormat.put(c, bitrateList);


            /* Set Sample Rate */
            List<String> sampleRates = new ArrayList<String>();
            List<Integer> samples = c.getSampleRates();
            for (int sampleRate : samples) {

                // Vorbis only offers sample rates from 16000 Hz up
                if (c instanceof VorbisCodec && sampleRate < 16000) {
                    continue;
                }

                sampleRates.add(String.format(Locale.US, "%s Hz", String.valueOf(sampleRate)));
            }
            // The auto label goes in at index 0, ahead of the numeric rates.
            if (!(c instanceof AmrNbCodec) && !(c instanceof AmrWbCodec)) {// AMR formats get no automatic option
                sampleRates.add(0, MyApp.autoSelectLabel);
            }
            sampleRatesByFormat.put(c, sampleRates);


            /* Set Channels */
            List<ChannelLayout> channels = new ArrayList<ChannelLayout>(c.getChannelLayouts());
            if (!(c instanceof AmrNbCodec) && !(c instanceof AmrWbCodec)) {// AMR formats get no automatic option
                // The auto entry has 0 channels, which saveAudio treats as "no channel override".
                channels.add(0, defaultChannel());
            }
            channelsByFormat.put(c, channels);


        }

        /* Fades */
        List<String> fadeLabels = new ArrayList<>();


        // Step 0 gets the no-fade text, step 5 gets the plural label wrapped in the recommended
        // text, and every other step gets the plain plural label.
        for (int fadeStep : FADE_STEPS) {

            if (fadeStep == 0)
                fadeLabels.add(getString(R.string.no_fade));
            else if (fadeStep == 5)
                fadeLabels.add(String.format(Locale.getDefault(), getString(R.string.recommended_fade_duration), getResources().getQuantityString(R.plurals.fade_duration_format, fadeStep, fadeStep)));
            else {
                fadeLabels.add(getResources().getQuantityString(R.plurals.fade_duration_format, fadeStep, fadeStep));
            }
        }


        fillSpinner(mSpinBitrate, bitratesByFormat.get(FORMATS[0]));
        fillSpinner(mSpinSampleRate, sampleRatesByFormat.get(FORMATS[0]));
        fillSpinner(mSpinChannel, ChannelLayout.toNames(channelsByFormat.get(FORMATS[0])));
        // Each fade spinner gets its own copy of the labels, so the two adapters do not share one
        // list.
        fillSpinner(mSpinFadeIn, new ArrayList<>(fadeLabels));
        fillSpinner(mSpinFadeOut, new ArrayList<>(fadeLabels));
        // Seeds 44100 Hz as the first choice. The format selection at the end of this method then
        // replaces the list and the choice.
        mSpinSampleRate.setSelection(sampleRatesByFormat.get(FORMATS[0]).indexOf(String.format(Locale.US, "%s Hz", "44100")));
        mSpinChannel.setSelection(0);


        //Format
        if (null != activity) {
            FormatAdapter formatAdapter = new FormatAdapter(activity, Arrays.asList(FORMATS));
            mSpinFormat.setAdapter(formatAdapter);
        }


        mSpinFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The adapter holds the FORMATS objects, so this is one of them and can be used as
                // a map key.
                Codec codec = (Codec) mSpinFormat.getItemAtPosition(position);

                // The default labels below must match the generated labels character for
                // character, because they are located with indexOf. Empty or null values mean the
                // format sets no default of that kind.
                String bitrate = "";
                String samplerate = "";
                ChannelLayout channel = null;

                if (codec instanceof Ac3Codec) {

                    bitrate = String.format(Locale.US, "%s kb/s CBR", "192");
                    samplerate = MyApp.autoSelectLabel;
                    channel = defaultChannel();
                } else if (codec instanceof Mp3Codec) {
                    bitrate = String.format(Locale.US, "%s kb/s CBR", "192");
                    samplerate = MyApp.autoSelectLabel;
                    channel = defaultChannel();

                } else if (codec instanceof AacCodec) {
                    bitrate = String.format(Locale.US, "%s kb/s CBR", "160");
                    samplerate = MyApp.autoSelectLabel;
                    channel = defaultChannel();
                } else if (codec instanceof WmaCodec) {
                    bitrate = String.format(Locale.US, "%s kb/s CBR", "160");
                    samplerate = MyApp.autoSelectLabel;
                    channel = defaultChannel();
                } else if (codec instanceof VorbisCodec) {
                    bitrate = String.format(Locale.US, "%s kb/s VBR", "160");
                    samplerate = MyApp.autoSelectLabel;
                    channel = defaultChannel();
                } else if (codec instanceof OpusCodec) {
                    bitrate = String.format(Locale.US, "%s kb/s CBR", "48");
                    samplerate = MyApp.autoSelectLabel;
                    channel = defaultChannel();
                }  else if (codec instanceof PcmCodec) {
                    samplerate = MyApp.autoSelectLabel;
                    channel = defaultChannel();
                } else if (codec instanceof FlacCodec) {
                    samplerate = MyApp.autoSelectLabel;
                    channel = defaultChannel();
                } else if (codec instanceof AmrNbCodec) {
                    bitrate = String.format(Locale.US, "%s kb/s CBR", "10.20");
                    samplerate = String.format(Locale.US, "%s Hz", "8000");
                    channel = ChannelLayout.MONO;
                } else if (codec instanceof AmrWbCodec) {
                    bitrate = String.format(Locale.US, "%s kb/s CBR", "8.85");
                    samplerate = String.format(Locale.US, "%s Hz", "16000");
                    channel = ChannelLayout.MONO;
                }

                /* Bitrate */
                if (codec instanceof FloatCodec) {
                    List<String> bitrates = bitratesByFormat.get(codec);
                    fillSpinner(mSpinBitrate, bitrates);
                    mSpinBitrate.setSelection(bitrates.indexOf(bitrate));
                    mSpinBitrate.setEnabled(true);
                }
                else
                    mSpinBitrate.setEnabled(false);

                // A format with no case above falls back to the auto channel entry.
                if (channel == null) channel = defaultChannel();

                /* Others */
                List<String> samplerates = sampleRatesByFormat.get(codec);
                List<ChannelLayout> channels = channelsByFormat.get(codec);
                fillSpinner(mSpinSampleRate, samplerates);
                fillSpinner(mSpinChannel, ChannelLayout.toNames(channels));


                mSpinSampleRate.setSelection(samplerates.indexOf(samplerate));
                // The channel position is looked up in the same list whose names were just put in
                // the spinner.
                mSpinChannel.setSelection(ChannelLayout.indexOf(channels, channel));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Setting this position makes the listener above apply the chosen format's lists and
        // defaults.
        mSpinFormat.setSelection(originalIndex);
    }


    private void setTagData(Tag tagData) {
        // A null argument is replaced with an empty Tag so the tag editor and saveAudio
        // can read its fields.
        this.tagData = tagData == null ? new Tag() : tagData;
    }

    /**
     * OK writes trimmed fields straight into tagData, and Cancel leaves it unchanged. The edited
     * tag is only sent on save.
     */
    private void showEditTagDialog() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.edit_tag, null);

        final EditText titleEdit = dialogView.findViewById(R.id.title);
        final EditText artistEdit = dialogView.findViewById(R.id.artist);
        final EditText albumEdit = dialogView.findViewById(R.id.album);
        final Spinner genreSpinner = dialogView.findViewById(R.id.genres_spinner);

        /* Genre */
        ArrayAdapter<String> genreAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, Tag.GENRES);
        genreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genreSpinner.setAdapter(genreAdapter);

        titleEdit.setText(tagData.title);
        artistEdit.setText(tagData.artist);
        albumEdit.setText(tagData.album);

        // An empty genre selects position 0. A genre that is not in Tag.GENRES gives -1 from
        // indexOf and is clamped to 0.
        int idx = TextUtils.isEmpty(tagData.genre) ? 0 : Arrays.asList(Tag.GENRES).indexOf(tagData.genre);
        idx = idx < 0 ? 0 : idx;
        genreSpinner.setSelection(idx);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.edit_tag)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tagData.title = titleEdit.getText().toString().trim();
                        tagData.artist = artistEdit.getText().toString().trim();
                        tagData.album = albumEdit.getText().toString().trim();

                        // Position 0 is stored as an empty genre, which maps back to position 0
                        // when the editor is opened again.
                        tagData.genre = (String) genreSpinner.getSelectedItem();
                        if (genreSpinner.getSelectedItemPosition() == 0)
                            tagData.genre = "";
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Keeps the soft keyboard from opening as soon as the tag dialog appears.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        dialog.show();
    }


    /**
     * The range is used only for the preview call.
     */
    private void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }


    private void setSourcePath(String path) {
        this.sourcePath = path;
    }

    /**
     * A new auto entry on each call, with 0 channels and the auto label. Comparisons use
     * getChannels, so separate instances still compare as the auto choice.
     */
    private ChannelLayout defaultChannel() {
        return new ChannelLayout(0, MyApp.autoSelectLabel, 0);
    }

    /**
     * With no message or no target there is nobody to receive the result, so the dialog closes
     * without sending anything.
     */
    private void saveAudio() {

        if (resultMessage == null || resultMessage.getTarget() == null) {
            dismiss();
            return;
        }

        Bundle resultData = new Bundle();

        // The save button is enabled only while the trimmed name is non-empty, so this is normally
        // a non-empty string.
        resultData.putString("name", mFileName.getText().toString().trim());


        /* Advanced Mode */
        if (advancedMode) {

            Codec format = (Codec) mSpinFormat.getSelectedItem();
            // Resolved by spinner position, which lines up because the channel spinner was filled
            // from this same list's names.
            ChannelLayout channelLayout = channelsByFormat.get(format).get(mSpinChannel.getSelectedItemPosition());
            // "10.20 kb/s CBR" becomes "10.20 kb/s cbr", which gives CBR mode with bitrate 10.2
            // taken from the first token.
            String bitrateStr = ((String) mSpinBitrate.getSelectedItem()).toLowerCase().trim();

            boolean vbrMode = bitrateStr.endsWith("vbr");
            boolean abrMode = bitrateStr.endsWith("abr");
            float bitrate = Float.parseFloat(bitrateStr.split(" ")[0].trim());

            //For bitrate of multi-channel
            if (!vbrMode) {
                // VBR values are left as they are. Otherwise the rate scales by channels / 2 and
                // is rounded, so 192 at 6 channels gives 192 * 3 + 0.5 = 576.5, cast to 576.
                if (channelLayout.getChannels() > ChannelLayout.STEREO.getChannels()) {
                    bitrate = (int) (bitrate * (channelLayout.getChannels() / 2.0f) + 0.5f);
                    if (bitrate % 2 != 0) bitrate = bitrate / 2 * 2;
                }
            }

            resultData.putString("format_name", format.displayName());
            resultData.putString("codec", format.getName());
            // bitrate is a float, so the string takes the form "192.0".
            resultData.putString("bitrate", bitrate + "");
            resultData.putString("bitrate_mode", vbrMode ? "vbr" : abrMode ? "abr" : "cbr");

            // A position greater than 0 maps through FADE_STEPS, and position 0 gives 0, so step 3
            // becomes 3.
            int fadeInDuration = mSpinFadeIn.getSelectedItemPosition() > 0 ? FADE_STEPS[mSpinFadeIn.getSelectedItemPosition()] : 0;
            int fadeOutDuration = mSpinFadeOut.getSelectedItemPosition() > 0 ? FADE_STEPS[mSpinFadeOut.getSelectedItemPosition()] : 0;

            resultData.putInt("fade_in", fadeInDuration);
            resultData.putInt("fade_out", fadeOutDuration);
            // The seek range 0 to 40 maps to a volume of -20 to +20.
            resultData.putInt("volume", toVolumeValue(mVolumeSeek.getProgress()));

            String sampleRate = (String) mSpinSampleRate.getSelectedItem();
            // The auto choice sends no sample key. Otherwise "44100 Hz" is sent as "44100".
            if (!TextUtils.equals(MyApp.autoSelectLabel, sampleRate)) {
                resultData.putString("sample", sampleRate.trim().split(" ")[0]);
            }

            // Only a layout whose channel count differs from the auto entry's 0 is sent.
            if (defaultChannel().getChannels() != channelLayout.getChannels()) {
                resultData.putParcelable("channel", channelLayout);
            }

        } else {
            // Basic mode sends only the name, the original format and the tag, with no codec or
            // effect keys.
            resultData.putString("format_name", originalFormat);
        }

        resultData.putSerializable("tag", tagData);

        resultMessage.setData(resultData);
        // The receiving handler gets RESULT_OK in what and reads the settings from the Bundle.
        resultMessage.what = Activity.RESULT_OK;
        resultMessage.sendToTarget();

        dismiss();
    }

    /**
     * Progress 0 to 40 is centered on 20, so a volume of 0 maps to the midpoint.
     */
    private int toProgress(int volumeValue) {
        return volumeValue + 20;
    }

    private int toVolumeValue(int progress) {
        return progress - 20;
    }

    /**
     * The label follows each progress change. Releasing the thumb calls the preview button's
     * listener, which itself checks AppConfig.previewEnabled and the activity.
     */
    private void setupVolumeSeek() {
        mVolumeSeek.setMax(40);
        mVolumeSeek.setProgress(toProgress(0));
        mVolumeTxt.setText(getString(R.string.cutter_volume_label, toVolumeValue(mVolumeSeek.getProgress())));
        mVolumeSeek.setOnSeekBarChangeListener(new NoOpSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mVolumeTxt.setText(getString(R.string.cutter_volume_label, toVolumeValue(progress)));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (getView() != null) {
                    getView().findViewById(R.id.preview).callOnClick();
                }
            }
        });
    }

    /**
     * With no activity the spinner keeps whatever adapter it had. The adapter is built over the
     * given list.
     */
    private void fillSpinner(AppCompatSpinner spinner, List<String> data) {

        if (activity == null) {
            return;
        }

        ArrayAdapter<String> ad = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, data);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(ad);
    }


    /**
     * A previous instance under the same tag is dismissed and removed, so at most one of these
     * dialogs exists per manager.
     */
    private static void removeExistingDialog(FragmentManager fm) {
        final Fragment previousFragment = fm.findFragmentByTag("CutAudioSaveDialog");
        if (previousFragment != null) {
            ((DialogFragment) previousFragment).dismiss();

            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(previousFragment);
            ft.commit();
        }
    }

    private void setAdvancedMode(boolean advancedMode) {
        this.advancedMode = advancedMode;
    }

    private void setResultMessage(Message resultMessage) {
        this.resultMessage = resultMessage;
    }

    private void setOriginalFormat(String originalFormat) {
        this.originalFormat = originalFormat;
    }

    /**
     * Sets the dialog title and keyboard mode, then binds the views. Binding must come before any
     * field access in this or later callbacks.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(getString(R.string.cut_file_save_title));

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        View rootView = inflater.inflate(R.layout.audio_cutter_save_dialog, container, false);

        ButterKnife.bind(this, rootView);

        rootView.findViewById(R.id.advanced).setVisibility(advancedMode ? View.VISIBLE : View.GONE);

        // Basic mode uses 3 ems. Advanced mode copies the format label's width so the name label
        // lines up with it.
        int minEms = 3;
        if (advancedMode) {
            TextView formatTitle = rootView.findViewById(R.id.format_label);
            minEms = formatTitle.getMinEms();
        }

        TextView fileNameTitle = rootView.findViewById(R.id.name_label);
        fileNameTitle.setMinEms(minEms);

        // The button's enabled state follows the config flag. The listener checks the flag again
        // because releasing the volume seek bar calls it directly.
        rootView.findViewById(R.id.preview).setEnabled(AppConfig.previewEnabled);

        rootView.findViewById(R.id.preview).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (activity != null && AppConfig.previewEnabled) {
                    TranscodePreviewDialog.showPreview(((BaseActivity) activity), sourcePath, 100, toVolumeValue(mVolumeSeek.getProgress()), startTime, endTime);
                }
            }
        });

        return rootView;
    }

    /**
     * The style is set here because it must be in place before the dialog is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogTheme);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The watcher is added before the initial name is set, so filling it in also enables the
        // save button.
        mFileName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mBtnSave.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });

        mCancel.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });

        mBtnSave.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                saveAudio();
            }
        });

        mEditTag.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showEditTagDialog();
            }
        });

        if (resultMessage != null && resultMessage.obj instanceof String) {
            mFileName.setText((String)resultMessage.obj);
        }
        // Puts the cursor at the end of any prefilled name.
        mFileName.setSelection(mFileName.getText().length());

        // The volume seek bar is set up first. populateSpinners then fills the lists and selects
        // the starting format.
        setupVolumeSeek();
        populateSpinners();
    }


    /**
     * The resource id passed is 0 because both view methods inflate platform layouts themselves.
     * Each row shows the uppercased display name, wrapped in the original-format text when it
     * matches originalFormat.
     */
    private class FormatAdapter extends ArrayAdapter<Codec> {
        private LayoutInflater inflater;

        private FormatAdapter(Context context, List<Codec> objects) {
            super(context, 0, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            final View view;
            // A recycled view is reused as it is, and only its text is replaced.
            if (null == convertView) {
                view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            } else {
                view = convertView;
            }

            Codec item = getItem(position);
            if (item != null) {
                String title = item.displayName().toUpperCase();

                TextView textView = view.findViewById(android.R.id.text1);
                if (!TextUtils.isEmpty(originalFormat) && item.displayName().equalsIgnoreCase(originalFormat)) {
                    textView.setText(getString(R.string.cut_original_audio, title));
                } else {
                    textView.setText(title);
                }
            }

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            if (null == convertView) {
                // The closed spinner uses the plain item layout, while the drop-down above uses
                // the drop-down layout.
                view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            } else {
                view = convertView;
            }

            Codec item = getItem(position);
            if (item != null) {
                String title = item.displayName().toUpperCase();

                TextView textView = view.findViewById(android.R.id.text1);
                if (!TextUtils.isEmpty(originalFormat) && item.displayName().equalsIgnoreCase(originalFormat)) {
                    textView.setText(getString(R.string.cut_original_audio, title));
                } else {
                    textView.setText(title);
                }

            }

            return view;
        }
    }
}

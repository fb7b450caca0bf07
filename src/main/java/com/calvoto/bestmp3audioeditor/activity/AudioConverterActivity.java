/*
 * Sets up a conversion screen. Once storage is ready it resolves the input file, builds option
 * lists for each format's bitrate, sample-rate and channel spinners, and wires the convert button.
 * Picking a format calls selectFormat, which swaps in that format's lists and preselects its
 * defaults. On a debounced click, convert reads the current spinner choices through
 * addCodecOptions into one ffmpeg command and passes it to startProcessingFile with the output
 * file and the input's duration. The three maps built in populateSpinners are state that
 * selectFormat and addCodecOptions both read, so populateSpinners must run before either.
 */
package com.calvoto.bestmp3audioeditor.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.calvoto.bestmp3audioeditor.MyApp;
import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.ffmpeg.nativehelper.InfoGrabber;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.media.DebouncedClickListener;
import app.media.FileUtils;
import app.media.MediaUtils;
import app.media2.ChannelLayout;
import app.media2.FfmpegCommand;
import butterknife.ButterKnife;
import codec.Codec;
import codec.CodecInfo;
import codec.FloatCodec;
import media.codec.AacCodec;
import media.codec.Ac3Codec;
import media.codec.AmrNbCodec;
import media.codec.AmrWbCodec;
import media.codec.FlacCodec;
import media.codec.M4aCodec;
import media.codec.Mp3Codec;
import media.codec.OpusCodec;
import media.codec.PcmCodec;
import media.codec.VorbisCodec;
import media.codec.WmaCodec;

/**
 * Converts one audio file to the format, bitrate, sample rate and channel layout chosen in the
 * four spinners. The result goes to the converter output folder through ProcessingActivity.
 */
public class AudioConverterActivity extends BaseActivity {

    /**
     * Array order is the format spinner order; the option lists are built the same way as in
     * CutAudioSaveDialog.
     */
    static final Codec[] FORMATS = {
            new Mp3Codec(),
            new AacCodec(),
            new M4aCodec(),
            new WmaCodec(),
            new OpusCodec(),
            new Ac3Codec(),
            new VorbisCodec(),
            new AmrNbCodec(),
            new AmrWbCodec(),
            new PcmCodec(),
            new FlacCodec()
    };

    /**
     * The four spinners must be set before populateSpinners runs; it and every method after it use
     * them without a null check.
     */
    AppCompatSpinner mFormatSpinner;
    AppCompatSpinner mBitrateSpinner;
    AppCompatSpinner mSamplesSpinner;
    AppCompatSpinner mChannelSpinner;

    /**
     * Keyed by the Codec objects in FORMATS, so lookups work with those same instances. Each list
     * is in its spinner's display order, which lets a spinner position index back into it.
     */
    private Map<Codec, List<String>> bitratesByFormat;
    private Map<Codec, List<String>> sampleRatesByFormat;
    /**
     * Kept as layout objects, not labels, because addCodecOptions reads the chosen layout back by
     * spinner position.
     */
    private Map<Codec, List<ChannelLayout>> channelsByFormat;

    /**
     * Set only by loadInput; convert uses its path as the -i input and its base name for the
     * output file.
     */
    private File inputFile;
    /**
     * Handed to startProcessingFile together with the command.
     */
    private long durationMs;

    @Override
    protected void onStorageReady(Bundle savedInstanceState) {
        super.onStorageReady(savedInstanceState);
        // Layout and title come from overridable getters, so a subclass such as VideoToAudio can
        // reuse this whole setup with its own screen.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        setToolbarTitle(getString(getTitleId()));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A failed load has already shown its message and is closing the screen, so the spinners
        // and button are left unset.
        if (!loadInput()) {
            return;
        }

        // Must run before any click can reach convert, since convert and addCodecOptions read the
        // maps it builds.
        populateSpinners();
        findViewById(R.id.convert).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                convert();
            }
        });
    }

    /**
     * Overridden by VideoToAudio; any layout returned here still needs the four spinners and the
     * convert button.
     */
    protected int getLayoutId() {
        return R.layout.activity_audio_converter;
    }

    protected int getTitleId() {
        return R.string.audio_converter;
    }

    /**
     * Only the first Uri of the intent is used. The file is read with InfoGrabber; a file that
     * cannot be read or has no audio stream closes the screen with a message.
     */
    protected boolean loadInput() {
        List<Uri> uris = MediaUtils.getIntentUris(this);
        // path stays null when no Uri arrived or the first one is null, and the check below turns
        // that into the read-error exit.
        String path = uris.isEmpty() || uris.get(0) == null ? null
                : FileUtils.getPathFromUri(this, uris.get(0));
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            MediaUtils.showMessageAndFinish(this, getString(R.string.converter_read_error));
            return false;
        }

        inputFile = new File(path);
        InfoGrabber.MediaInfo mediaInfo = InfoGrabber.from(inputFile);
        // A file that exists but cannot be parsed, or holds only video, ends here with the
        // no-audio message.
        if (mediaInfo == null || !mediaInfo.hasAudioStream()) {
            MediaUtils.showMessageAndFinish(this, getString(R.string.converter_no_audio));
            return false;
        }
        // Seconds to rounded milliseconds, as AudioCutterActivity does.
        durationMs = (long) (mediaInfo.getDuration() * 1000d + .5d);
        ((TextView) findViewById(R.id.file_name)).setText(inputFile.getName());
        return true;
    }

    /**
     * Each call builds a new object, which is why addCodecOptions compares channel counts instead
     * of the layouts themselves.
     */
    ChannelLayout defaultChannel() {
        // 0 channels stands for the automatic choice; convert leaves -ac out for it.
        return new ChannelLayout(0, MyApp.autoSelectLabel, 0);
    }

    /**
     * Builds every format's option lists up front, then fills the format spinner. selectFormat is
     * also called directly for the first format, so the three dependent spinners are filled at
     * once without waiting for the listener.
     */
    void populateSpinners() {
        bitratesByFormat = new HashMap<>();
        sampleRatesByFormat = new HashMap<>();
        channelsByFormat = new HashMap<>();

        for (Codec c : FORMATS) {
            // Bitrates: VBR first, then ABR (Vorbis only), then CBR. Lossless formats have none.
            List<String> bitrateList = new ArrayList<>();
            // Only FloatCodec formats get bitrate entries; any other format keeps an empty list,
            // and selectFormat then disables the bitrate spinner.
            if (c instanceof FloatCodec) {
                FloatCodec floatCodec = (FloatCodec) c;
                if (c instanceof CodecInfo) {
                    // Each VBR value becomes a label such as "160 kb/s VBR".
                    for (int br : ((CodecInfo) c).getVbrBitrates()) {
                        bitrateList.add(String.format(Locale.US, "%s kb/s VBR", br));
                    }
                }
                List<Float> levels = floatCodec.getQualityLevels();
                // Vorbis quality levels are listed as ABR by their integer part, e.g. 128.0f gives
                // "128 kb/s ABR".
                if (c instanceof VorbisCodec && levels != null) {
                    for (float bitrate : levels) {
                        bitrateList.add(String.format(Locale.US, "%s kb/s ABR", String.valueOf((int) bitrate)));
                    }
                }
                List<Float> cbrRates = floatCodec.getCbrBitrates();
                if (cbrRates != null) {
                    for (float bitrate : cbrRates) {
                        // AMR bitrates are fractional and keep two decimals.
                        if (c instanceof AmrNbCodec || c instanceof AmrWbCodec) {
                            // Two decimals, e.g. 10.2f gives "10.20 kb/s CBR", the exact text
                            // selectFormat picks as the AMR-NB default.
                            bitrateList.add(String.format(Locale.US, "%s kb/s CBR", String.format(Locale.US, "%.2f", bitrate)));
                        } else {
                            // The cast truncates, e.g. 192.0f gives "192 kb/s CBR". This text is
                            // what selectFormat matches and addCodecOptions splits apart.
                            bitrateList.add(String.format(Locale.US, "%s kb/s CBR", String.valueOf((int) bitrate)));
                        }
                    }
                }
            }
            bitratesByFormat.put(c, bitrateList);

            List<String> sampleRates = new ArrayList<>();
            // Labels look like "44100 Hz"; addCodecOptions later takes back only the number before
            // the space.
            for (int sampleRate : c.getSampleRates()) {
                // Vorbis only offers sample rates from 16000 Hz up
                if (c instanceof VorbisCodec && sampleRate < 16000) {
                    continue;
                }
                sampleRates.add(String.format(Locale.US, "%s Hz", String.valueOf(sampleRate)));
            }
            // Copied, so inserting the automatic entry below leaves the codec's own list
            // unchanged.
            List<ChannelLayout> channels = new ArrayList<>(c.getChannelLayouts());
            // AMR formats get no automatic option
            if (!(c instanceof AmrNbCodec) && !(c instanceof AmrWbCodec)) {
                // Inserted at index 0 in both lists, so position 0 means automatic and every other
                // entry sits one place later than in the codec's list.
                sampleRates.add(0, MyApp.autoSelectLabel);
                channels.add(0, defaultChannel());
            }
            sampleRatesByFormat.put(c, sampleRates);
            channelsByFormat.put(c, channels);
        }

        List<String> names = new ArrayList<>();
        for (Codec c : FORMATS) {
            names.add(c.displayName());
        }
        // Names are added in FORMATS order, so a format spinner position is an index into FORMATS,
        // as the listener and convert both assume.
        fillSpinner(mFormatSpinner, names);

        mFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectFormat(FORMATS[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        selectFormat(FORMATS[0]);
    }

    /**
     * Refills the bitrate, sample-rate and channel spinners with the format's own lists and its
     * defaults (the same defaults as CutAudioSaveDialog).
     */
    void selectFormat(Codec codec) {
        // Formats with no default here keep an empty bitrate, which indexOf cannot find, so the
        // selection falls back to the first entry.
        String bitrate = "";
        String samplerate = MyApp.autoSelectLabel;
        ChannelLayout channel = defaultChannel();
        // Every default label must match the text built in populateSpinners character for
        // character; otherwise the spinner quietly selects position 0.
        if (codec instanceof Mp3Codec || codec instanceof Ac3Codec) {
            bitrate = String.format(Locale.US, "%s kb/s CBR", "192");
        } else if (codec instanceof AacCodec || codec instanceof WmaCodec) {
            bitrate = String.format(Locale.US, "%s kb/s CBR", "160");
        } else if (codec instanceof VorbisCodec) {
            bitrate = String.format(Locale.US, "%s kb/s VBR", "160");
        } else if (codec instanceof OpusCodec) {
            bitrate = String.format(Locale.US, "%s kb/s CBR", "48");
        } else if (codec instanceof AmrNbCodec) {
            // AMR gets a fixed rate and mono here because its lists have no automatic entry to
            // fall back on.
            bitrate = String.format(Locale.US, "%s kb/s CBR", "10.20");
            samplerate = String.format(Locale.US, "%s Hz", "8000");
            channel = ChannelLayout.MONO;
        } else if (codec instanceof AmrWbCodec) {
            bitrate = String.format(Locale.US, "%s kb/s CBR", "8.85");
            samplerate = String.format(Locale.US, "%s Hz", "16000");
            channel = ChannelLayout.MONO;
        }

        List<String> bitrates = bitratesByFormat.get(codec);
        List<String> samplerates = sampleRatesByFormat.get(codec);
        List<ChannelLayout> channels = channelsByFormat.get(codec);
        fillSpinner(mBitrateSpinner, bitrates);
        fillSpinner(mSamplesSpinner, samplerates);
        fillSpinner(mChannelSpinner, ChannelLayout.toNames(channels));
        // Disabled for formats without bitrate entries; addCodecOptions skips reading it for the
        // same formats.
        mBitrateSpinner.setEnabled(codec instanceof FloatCodec);
        // indexOf returns -1 for a missing label, and Math.max turns that into the first entry,
        // e.g. M4A's empty default selects position 0.
        mBitrateSpinner.setSelection(Math.max(0, bitrates.indexOf(bitrate)));
        mSamplesSpinner.setSelection(Math.max(0, samplerates.indexOf(samplerate)));
        mChannelSpinner.setSelection(Math.max(0, ChannelLayout.indexOf(channels, channel)));
    }

    /**
     * A new adapter replaces the whole list and loses the previous selection, so callers set the
     * selection again afterwards.
     */
    void fillSpinner(AppCompatSpinner spinner, List<String> data) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * The options of the chosen spinner entries, as AudioCutterActivity's save handler writes
     * them: codec, bitrate by mode, -ar and -ac when not automatic.
     */
    void addCodecOptions(FfmpegCommand.Builder commandBuilder, Codec codec) {
        commandBuilder.addOption("-acodec", codec.getName());

        if (codec instanceof FloatCodec) {
            // "192 kb/s CBR" gives bitrate "192" and mode "cbr".
            String[] bitrate = ((String) mBitrateSpinner.getSelectedItem()).toLowerCase(Locale.US).trim().split(" ");
            // Only the first and last words are used, so every label must keep the value first and
            // the mode last. AMR's "10.20" is passed through unchanged.
            AudioCutterActivity.addBitrateOptions(commandBuilder, codec, bitrate[0], bitrate[bitrate.length - 1]);
        }

        String sampleRate = (String) mSamplesSpinner.getSelectedItem();
        if (!TextUtils.equals(MyApp.autoSelectLabel, sampleRate)) {
            // The number before the space becomes -ar, e.g. "22050 Hz" gives 22050.
            commandBuilder.addOption("-ar", sampleRate.trim().split(" ")[0]);
        }

        // The spinner position indexes this codec's channel list, which holds because selectFormat
        // filled the spinner from that same list.
        ChannelLayout channelLayout = channelsByFormat.get(codec).get(mChannelSpinner.getSelectedItemPosition());
        // AMR lists have no 0-channel entry, so their chosen layout is always written.
        if (channelLayout.getChannels() != defaultChannel().getChannels()) {
            AudioCutterActivity.addChannelOptions(commandBuilder, channelLayout);
        }
    }

    /**
     * Builds the command as AudioCutterActivity's save handler does, output last.
     */
    void convert() {
        // The format spinner position indexes FORMATS directly, since both are in the same order.
        Codec codec = FORMATS[mFormatSpinner.getSelectedItemPosition()];
        // Output folder 3 and the media type 3 passed below are kept the same.
        File outputFile = MediaUtils.createUniqueFile(MyApp.getOutputDir(3), FileUtils.getBaseName(inputFile.getPath()), codec.getFormat(), 0);

        // -vn drops any video or cover-art stream, so only audio is encoded.
        FfmpegCommand.Builder commandBuilder = new FfmpegCommand.Builder()
                .addOption("-i", inputFile.getAbsolutePath())
                .addFlag("-vn");
        addCodecOptions(commandBuilder, codec);

        // ffmpeg applies options to the file that follows them, so the output path goes last,
        // after every option.
        commandBuilder.addOption("-strict", "experimental")
                .addFlag("-y")
                .addArg(outputFile.getAbsolutePath());

        startProcessingFile(commandBuilder.build(), outputFile, durationMs, 3);
    }
}

package com.calvoto.bestmp3audioeditor.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvoto.bestmp3audioeditor.MyApp;
import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.cutvideoview.CutVideoView;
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

import codec.Codec;
import codec.CodecInfo;
import codec.CodecRegistry;
import codec.FloatCodec;

import media.codec.AacCodec;
import media.codec.Ac3Codec;
import media.codec.AmrNbCodec;
import media.codec.AmrWbCodec;
import media.codec.Mp3Codec;
import media.codec.OpusCodec;
import media.codec.VorbisCodec;
import media.codec.WmaCodec;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Extracts the audio of the picked videos (one or several, from VideoGallery) in the chosen
 * format. The first video is shown in the preview; every video becomes one task of media type 5
 * in the "Video to Audio" output folder.
 */
public class VideoToAudio extends BaseActivity {

    @BindView(R.id.layout_surface_view)
    CutVideoView mCutVideoView;

    @BindView(R.id.video_icon)
    ImageView mVideoArt;

    @BindView(R.id.spinner_format)
    AppCompatSpinner mFormatSpinner;

    @BindView(R.id.spinner_bitrate)
    AppCompatSpinner mBitrateSpinner;

    @BindView(R.id.spinner_frequency)
    AppCompatSpinner mSamplesSpinner;

    @BindView(R.id.spinner_channel)
    AppCompatSpinner mChannelSpinner;

    private final List<String> videoPaths = new ArrayList<>();
    private final List<Codec> formats = new ArrayList<>(CodecRegistry.CODECS);
    private Map<Codec, List<String>> bitratesByFormat;
    private Map<Codec, List<String>> sampleRatesByFormat;
    private Map<Codec, List<ChannelLayout>> channelsByFormat;

    @Override
    protected void onStorageReady(Bundle savedInstanceState) {
        super.onStorageReady(savedInstanceState);
        setContentView(R.layout.activity_video_to_audio);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.video_to_audio));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // One picked video comes as the data Uri, several as "m_paths".
        for (Uri uri : MediaUtils.getIntentUris(this)) {
            String path = uri == null ? null : FileUtils.getPathFromUri(this, uri);
            if (!TextUtils.isEmpty(path)) {
                videoPaths.add(path);
            }
        }
        if (videoPaths.isEmpty()) {
            MediaUtils.showToast(getApplicationContext(), getString(R.string.invalid_video_path), true);
            finish();
            return;
        }

        if (videoPaths.size() > 1) {
            setToolbarSubtitle(getResources().getQuantityString(R.plurals.videos_count, videoPaths.size(), videoPaths.size()));
        }

        // The art stands in for the preview when the video cannot be played here.
        mVideoArt.setVisibility(View.GONE);
        mCutVideoView.addOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mCutVideoView.setVisibility(View.INVISIBLE);
                mVideoArt.setVisibility(View.VISIBLE);
                return true;
            }
        });
        mCutVideoView.setVideoPath(videoPaths.get(0));

        populateSpinners();

        findViewById(R.id.convert).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                convert();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCutVideoView != null) {
            mCutVideoView.rememberPositionAndPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCutVideoView != null) {
            mCutVideoView.seekToStart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCutVideoView != null) {
            mCutVideoView.stopPlayback();
        }
    }

    private ChannelLayout defaultChannel() {
        // A layout with 0 channels stands for "keep the source's channels": no -ac is written.
        return new ChannelLayout(0, MyApp.autoSelectLabel, 0);
    }

    private static boolean isAmr(Codec c) {
        return c instanceof AmrNbCodec || c instanceof AmrWbCodec;
    }

    /**
     * The same lists CutAudioSaveDialog offers: bitrates by mode (VBR, ABR, CBR) for codecs that
     * have them, sample rates and channel layouts with an automatic entry first (none for AMR).
     */
    private void populateSpinners() {
        bitratesByFormat = new HashMap<>();
        sampleRatesByFormat = new HashMap<>();
        channelsByFormat = new HashMap<>();

        for (Codec c : formats) {
            List<String> bitrateList = new ArrayList<>();
            if (c instanceof CodecInfo) {
                for (int br : ((CodecInfo) c).getSampleRates()) {
                    bitrateList.add(String.format(Locale.US, "%s kb/s VBR", br));
                }
            }
            if (c instanceof FloatCodec) {
                FloatCodec floatCodec = (FloatCodec) c;
                if (c instanceof VorbisCodec && floatCodec.getQualityLevels() != null) {
                    for (float level : floatCodec.getQualityLevels()) {
                        bitrateList.add(String.format(Locale.US, "%s kb/s ABR", String.valueOf((int) level)));
                    }
                }
                List<Float> frameSizes = floatCodec.getFrameSizes();
                if (frameSizes != null) {
                    for (float sz : frameSizes) {
                        // AMR rates are fractional and keep two decimals.
                        bitrateList.add(isAmr(c)
                                ? String.format(Locale.US, "%s kb/s CBR", String.format(Locale.US, "%.2f", sz))
                                : String.format(Locale.US, "%s kb/s CBR", String.valueOf((int) sz)));
                    }
                }
            }
            bitratesByFormat.put(c, bitrateList);

            List<String> sampleRates = new ArrayList<>();
            for (int sp : c.getBitRates()) {
                if (c instanceof VorbisCodec && sp < 16000) {
                    continue;
                }
                sampleRates.add(String.format(Locale.US, "%s Hz", String.valueOf(sp)));
            }
            List<ChannelLayout> channels = new ArrayList<>(c.getFilters());
            if (!isAmr(c)) {
                sampleRates.add(0, MyApp.autoSelectLabel);
                channels.add(0, defaultChannel());
            }
            sampleRatesByFormat.put(c, sampleRates);
            channelsByFormat.put(c, channels);
        }

        List<String> names = new ArrayList<>();
        for (Codec c : formats) {
            names.add(c.displayName());
        }
        fillSpinner(mFormatSpinner, names);

        mFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Codec codec = formats.get(position);

                // Per-format defaults, as in the cutter's save dialog.
                String bitrate = "";
                String sampleRate = MyApp.autoSelectLabel;
                ChannelLayout channel = defaultChannel();
                if (codec instanceof Mp3Codec || codec instanceof Ac3Codec) {
                    bitrate = String.format(Locale.US, "%s kb/s CBR", "192");
                } else if (codec instanceof AacCodec || codec instanceof WmaCodec) {
                    bitrate = String.format(Locale.US, "%s kb/s CBR", "160");
                } else if (codec instanceof VorbisCodec) {
                    bitrate = String.format(Locale.US, "%s kb/s VBR", "160");
                } else if (codec instanceof OpusCodec) {
                    bitrate = String.format(Locale.US, "%s kb/s CBR", "48");
                } else if (codec instanceof AmrNbCodec) {
                    bitrate = String.format(Locale.US, "%s kb/s CBR", "10.20");
                    sampleRate = String.format(Locale.US, "%s Hz", "8000");
                    channel = ChannelLayout.MONO;
                } else if (codec instanceof AmrWbCodec) {
                    bitrate = String.format(Locale.US, "%s kb/s CBR", "8.85");
                    sampleRate = String.format(Locale.US, "%s Hz", "16000");
                    channel = ChannelLayout.MONO;
                }

                List<String> bitrates = bitratesByFormat.get(codec);
                fillSpinner(mBitrateSpinner, bitrates);
                mBitrateSpinner.setSelection(Math.max(0, bitrates.indexOf(bitrate)));
                mBitrateSpinner.setEnabled(!bitrates.isEmpty());

                List<String> sampleRates = sampleRatesByFormat.get(codec);
                List<ChannelLayout> channels = channelsByFormat.get(codec);
                fillSpinner(mSamplesSpinner, sampleRates);
                fillSpinner(mChannelSpinner, ChannelLayout.toNames(channels));
                mSamplesSpinner.setSelection(Math.max(0, sampleRates.indexOf(sampleRate)));
                mChannelSpinner.setSelection(Math.max(0, ChannelLayout.indexOf(channels, channel)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        int mp3Index = 0;
        for (int i = 0; i < formats.size(); i++) {
            if (formats.get(i) instanceof Mp3Codec) {
                mp3Index = i;
            }
        }
        mFormatSpinner.setSelection(mp3Index);
    }

    private void fillSpinner(AppCompatSpinner spinner, List<String> data) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * The codec and rate options of the chosen spinner entries, the same for every video.
     */
    private void addCodecOptions(FfmpegCommand.Builder builder, Codec codec) {
        builder.addOption("-acodec", codec.getName());

        String bitrateStr = (String) mBitrateSpinner.getSelectedItem();
        if (codec instanceof FloatCodec && bitrateStr != null) {
            bitrateStr = bitrateStr.toLowerCase(Locale.US).trim();
            boolean isVbr = bitrateStr.endsWith("vbr");
            boolean isAbr = bitrateStr.endsWith("abr");
            String bitrate = bitrateStr.split(" ")[0].trim();
            if (codec instanceof OpusCodec) {
                builder.addOption("-b:a", bitrate + "k");
                builder.addOption("-vbr", isVbr ? "on" : (isAbr ? "constrained" : "off"));
            } else if (isVbr) {
                CodecInfo codecInfo = (CodecInfo) codec;
                builder.addOption(codecInfo.getCodecName(),
                        "" + codecInfo.getNearestRate((int) Float.parseFloat(bitrate)));
            } else if (isAbr) {
                if (codec instanceof Mp3Codec) {
                    builder.addOption("-b:a", bitrate + "k");
                    builder.addOption("-abr", "1");
                } else if (codec instanceof VorbisCodec) {
                    builder.addOption("-b:a", bitrate + "k");
                }
            } else {
                builder.addOption("-b:a", bitrate + "k");
            }
        }

        String sampleRate = (String) mSamplesSpinner.getSelectedItem();
        if (sampleRate != null && !TextUtils.equals(MyApp.autoSelectLabel, sampleRate)) {
            builder.addOption("-ar", sampleRate.trim().split(" ")[0]);
        }

        ChannelLayout channel = channelsByFormat.get(codec).get(mChannelSpinner.getSelectedItemPosition());
        if (channel.getChannels() > 0) {
            builder.addOption("-ac", "" + channel.getChannels());
            if (channel.getChannels() > ChannelLayout.STEREO.getChannels()) {
                builder.addOption("-channel_layout", "" + channel.getMask());
            }
        }
    }

    /**
     * Reads each video's duration with ffmpeg off the main thread, then hands one task per video
     * to ProcessingActivity.
     */
    private void convert() {
        final Codec codec = formats.get(mFormatSpinner.getSelectedItemPosition());
        final List<FfmpegCommand.Builder> builders = new ArrayList<>();
        for (String path : videoPaths) {
            FfmpegCommand.Builder builder = new FfmpegCommand.Builder()
                    .addOption("-i", path)
                    .addFlag("-vn");
            addCodecOptions(builder, codec);
            builders.add(builder);
        }

        MyApp.postTask(new Runnable() {
            @Override
            public void run() {
                final ProcessingActivity.ProcessListBuilder processList = ProcessingActivity.ProcessListBuilder.create();
                for (int i = 0; i < videoPaths.size(); i++) {
                    String path = videoPaths.get(i);
                    InfoGrabber.MediaInfo info = InfoGrabber.from(new File(path));
                    int durationMs = info == null ? 0 : (int) (info.getDuration() * 1000);
                    File outputFile = MediaUtils.createUniqueFile(MyApp.getOutputFile(5),
                            FileUtils.getBaseName(path), codec.getFormat(), 0);
                    FfmpegCommand command = builders.get(i)
                            .addOption("-strict", "experimental")
                            .addFlag("-y")
                            .addArg(outputFile.getAbsolutePath())
                            .build();
                    processList.add(command, outputFile.getAbsolutePath(), durationMs, 5);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            startProcessingIfAllowed(processList.build());
                        }
                    }
                });
            }
        });
    }
}

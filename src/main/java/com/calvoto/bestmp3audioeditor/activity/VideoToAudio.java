/*
 * Reuses the converter's setup and spinners but replaces input loading and conversion. It collects
 * every picked video path, previews the first one, and on convert builds one audio-only ffmpeg
 * command per video. Codec options are read from the spinners on the main thread; durations are
 * then read and output files created on a background task, and the finished list comes back to the
 * UI thread for startProcessingIfAllowed. The preview follows the screen's life: it pauses with
 * its position saved in onPause, goes back to its start in onResume and stops in onDestroy.
 */
package com.calvoto.bestmp3audioeditor.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.calvoto.bestmp3audioeditor.MyApp;
import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.cutvideoview.CutVideoView;
import com.calvoto.ffmpeg.nativehelper.InfoGrabber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.FileUtils;
import app.media.MediaUtils;
import app.media2.FfmpegCommand;

import codec.Codec;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Extracts the audio of the picked videos (one or several, from VideoGallery) in the format
 * chosen as in the converter. The first video is shown in the preview; every video becomes one
 * task of media type 5 in the "Video to Audio" output folder.
 */
public class VideoToAudio extends AudioConverterActivity {

    /**
     * Shows the first video; hidden when playback fails.
     */
    @BindView(R.id.layout_surface_view)
    CutVideoView mCutVideoView;

    @BindView(R.id.video_icon)
    ImageView mVideoArt;

    /**
     * Filled by loadInput in intent order; convert walks it by index to pair each path with its
     * builder.
     */
    private final List<String> videoPaths = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_to_audio;
    }

    @Override
    protected int getTitleId() {
        return R.string.video_to_audio;
    }

    /**
     * One picked video comes as the data Uri, several as "m_paths".
     */
    @Override
    protected boolean loadInput() {
        // Every non-empty path is kept, in order; empty ones are skipped without a message.
        for (Uri uri : MediaUtils.getIntentUris(this)) {
            String path = uri == null ? null : FileUtils.getPathFromUri(this, uri);
            if (!TextUtils.isEmpty(path)) {
                videoPaths.add(path);
            }
        }
        // The parent's inputFile and durationMs stay unset here, since convert in this class uses
        // only videoPaths.
        if (videoPaths.isEmpty()) {
            MediaUtils.showToast(getApplicationContext(), getString(R.string.invalid_video_path), true);
            finish();
            return false;
        }

        // The subtitle shows only when more than one video was picked.
        if (videoPaths.size() > 1) {
            setToolbarSubtitle(getResources().getQuantityString(R.plurals.videos_count, videoPaths.size(), videoPaths.size()));
        }

        // The art stands in for the preview when the video cannot be played here.
        mVideoArt.setVisibility(View.GONE);
        // On a playback error the preview becomes INVISIBLE, keeping its space in the layout, and
        // the art is shown instead.
        mCutVideoView.addOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mCutVideoView.setVisibility(View.INVISIBLE);
                mVideoArt.setVisibility(View.VISIBLE);
                return true;
            }
        });
        mCutVideoView.setVideoPath(videoPaths.get(0));
        return true;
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
        // Coming back always restarts the preview from the beginning.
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

    /**
     * Reads each video's duration with ffmpeg off the main thread, then hands one task per video
     * to ProcessingActivity.
     */
    @Override
    void convert() {
        final Codec codec = FORMATS[mFormatSpinner.getSelectedItemPosition()];
        final List<FfmpegCommand.Builder> builders = new ArrayList<>();
        // Builders are made here on the main thread because addCodecOptions reads the spinners'
        // current choices.
        for (String path : videoPaths) {
            FfmpegCommand.Builder builder = new FfmpegCommand.Builder()
                    .addOption("-i", path)
                    .addFlag("-vn");
            addCodecOptions(builder, codec);
            builders.add(builder);
        }

        // Reading durations and creating output files happen off the main thread; only the
        // finished list is handed back to it.
        MyApp.postTask(new Runnable() {
            @Override
            public void run() {
                final ProcessingActivity.ProcessListBuilder processList = ProcessingActivity.ProcessListBuilder.create();
                for (int i = 0; i < videoPaths.size(); i++) {
                    String path = videoPaths.get(i);
                    InfoGrabber.MediaInfo info = InfoGrabber.from(new File(path));
                    // Truncated, not rounded as in the parent, and 0 when the file cannot be read,
                    // e.g. 12.9996 s gives 12999 ms.
                    int durationMs = info == null ? 0 : (int) (info.getDuration() * 1000);
                    File outputFile = MediaUtils.createUniqueFile(MyApp.getOutputDir(5),
                            FileUtils.getBaseName(path), codec.getFormat(), 0);
                    // Finishing options and the output path are added after the codec options, so
                    // the output stays last.
                    FfmpegCommand command = builders.get(i)
                            .addOption("-strict", "experimental")
                            .addFlag("-y")
                            .addArg(outputFile.getAbsolutePath())
                            .build();
                    // Output folder 5 and media type 5 are kept the same, as in the parent's use
                    // of 3.
                    processList.add(command, outputFile.getAbsolutePath(), durationMs, 5);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed while the task ran; then nothing is started.
                        if (!isFinishing()) {
                            startProcessingIfAllowed(processList.build());
                        }
                    }
                });
            }
        });
    }
}

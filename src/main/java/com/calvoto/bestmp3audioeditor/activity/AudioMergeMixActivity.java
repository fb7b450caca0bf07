/*
 * Collects the intent's readable audio files into a list that can be reordered by dragging. Each
 * entry can be played, shared, removed, transcoded or trimmed, and on save the whole list becomes
 * a single ffmpeg command. The save button opens MergeMixFileSave with a Message from saveHandler;
 * the dialog's settings come back on the main thread as that message's Bundle, and startMergeMix
 * builds the command from it. Trimming runs AudioCutterActivity for a result, with rangeItem
 * remembering which entry to update. The adapter's order at save time is the command's input
 * order.
 */
package com.calvoto.bestmp3audioeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calvoto.bestmp3audioeditor.MyApp;
import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.dialog.MergeMixBottomSheet;
import com.calvoto.bestmp3audioeditor.dialog.MergeMixFileSave;
import com.calvoto.bestmp3audioeditor.dialog.MergeMixItem;
import com.calvoto.bestmp3audioeditor.dialog.MusicPlayer;
import com.calvoto.bestmp3audioeditor.dialog.TranscodeBottomSheet;
import com.calvoto.ffmpeg.nativehelper.InfoGrabber;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.media.DebouncedClickListener;
import app.media.FileUtils;
import app.media.MediaUtils;
import app.media2.FfmpegCommand;
import butterknife.ButterKnife;
import codec.Codec;
import codec.CodecRegistry;
import tags.Tag;

/**
 * Lists the picked files in join order (drag to reorder), lets each one be trimmed, sped up or
 * amplified, then joins (concat) or mixes (amix) them into one file with one ffmpeg command.
 */
public class AudioMergeMixActivity extends BaseActivity {

    /**
     * The drag order shown here is the adapter order that startMergeMix turns into input indexes
     * 0, 1, 2 and so on.
     */
    DynamicListView mDList;

    /**
     * Stays null when no usable file was found, because the screen finishes before the adapter and
     * listeners are set.
     */
    private MergeMixAdapter adapter;
    /**
     * 0 join, 1 mix: the position in R.array.merge_mix_arr.
     */
    private int processSelection;
    /**
     * Handed to MergeMixFileSave; the tags actually written come back in the result bundle under
     * "tag".
     */
    private Tag tag = new Tag();
    /**
     * The item whose range AudioCutterActivity is editing.
     */
    private MergeMixItem rangeItem;

    /**
     * Bound to the main looper so startMergeMix runs on the UI thread, where it can read the
     * adapter. Whatever Bundle the dialog attaches as the message data reaches startMergeMix.
     */
    private final Handler saveHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            startMergeMix(message.getData());
        }
    };

    /**
     * which is stored as processSelection and sets the toolbar title; startMergeMix decides
     * between join and mix from the dialog's bundle instead.
     */
    public static Intent createIntent(Context context, int which) {
        return new Intent(context, AudioMergeMixActivity.class)
                .putExtra("ARG_PROCESS_SELECTION", which);
    }

    @Override
    protected void onStorageReady(Bundle savedInstanceState) {
        super.onStorageReady(savedInstanceState);
        setContentView(R.layout.activity_audio_merge_mix);
        ButterKnife.bind(this);
        // A missing extra defaults to 0, the joiner.
        processSelection = getIntent().getIntExtra("ARG_PROCESS_SELECTION", 0);
        setToolbarTitle(getString(processSelection == 0 ? R.string.audio_joiner : R.string.audio_mixer));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Files that cannot be read or have no audio stream are left out.
        List<MergeMixItem> items = new ArrayList<>();
        for (Uri uri : MediaUtils.getIntentUris(this)) {
            // Null Uris and paths that cannot be resolved are skipped without a message; only an
            // empty result ends the screen.
            String path = uri == null ? null : FileUtils.getPathFromUri(this, uri);
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            InfoGrabber.MediaInfo mediaInfo = InfoGrabber.from(new File(path));
            if (mediaInfo != null && mediaInfo.hasAudioStream()) {
                // Seconds are rounded to the nearest millisecond, e.g. 3.2006 s gives 3201 ms.
                items.add(new MergeMixItem(path, (long) (mediaInfo.getDuration() * 1000d + .5d)));
            }
        }
        if (items.isEmpty()) {
            MediaUtils.showMessageAndFinish(this, getString(R.string.merge_mix_read_error));
            return;
        }

        adapter = new MergeMixAdapter(items);
        mDList.setAdapter(adapter);
        mDList.enableDragAndDrop();
        // Drags start only from the row's drag_handle view, so a tap elsewhere on the row still
        // reaches the item click listener.
        mDList.setDraggableManager(new TouchViewDraggableManager(R.id.drag_handle));
        mDList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showItemOptions(adapter.getItem(position));
            }
        });

        findViewById(R.id.save).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                Message message = saveHandler.obtainMessage();
                // The first entry in the current order supplies the suggested output name, carried
                // in message.obj.
                message.obj = FileUtils.getBaseName(adapter.getItem(0).getFilePath());
                MergeMixFileSave.show(AudioMergeMixActivity.this, tag, processSelection, message);
            }
        });
    }

    private void showItemOptions(final MergeMixItem item) {
        MergeMixBottomSheet.showWithList(this, true, item.getStartTime(), item.getEndTime(),
                new MergeMixBottomSheet.ActionListener() {
                    @Override
                    public void onAction(int actionId) {
                        // The ids follow the sheet's list order: 0 play, 1 share, 2 remove, 3
                        // transcode, 4 trim.
                        switch (actionId) {
                            case 0:
                                MusicPlayer.showPlayer(AudioMergeMixActivity.this, item.getFilePath());
                                break;
                            case 1:
                                MediaUtils.shareFilesByPath(AudioMergeMixActivity.this,
                                        MediaUtils.audioPrefix, item.getFilePath());
                                break;
                            case 2:
                                // Only the adapter changes; the next save uses the remaining items
                                // in their current order.
                                adapter.remove(item);
                                break;
                            case 3:
                                TranscodeBottomSheet.show(AudioMergeMixActivity.this, item);
                                break;
                            case 4:
                                // Remembered so onActivityResult knows which entry the returned
                                // range belongs to; request code 1 matches the check there.
                                rangeItem = item;
                                startActivityForResult(AudioCutterActivity.buildIntent(
                                        AudioMergeMixActivity.this,
                                        Uri.fromFile(new File(item.getFilePath())), null,
                                        (int) item.getStartTime(), (int) item.getEndTime(),
                                        false, false), 1);
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four must hold: a cancelled cutter, another request code, missing data or no
        // remembered entry leaves the range unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && rangeItem != null) {
            // A missing start defaults to 0 and a missing end to the entry's current end, e.g. a
            // result holding only EXTRA_START_POS=1500 keeps the old end.
            rangeItem.setRange(data.getIntExtra("EXTRA_START_POS", 0),
                    data.getIntExtra("EXTRA_END_POS", (int) rangeItem.getEndTime()));
            // Refreshes the rows so the new start and end times are shown.
            adapter.notifyDataSetChanged();
        }
    }

    private static String seconds(long ms) {
        // Locale.US keeps the decimal point a '.', which ffmpeg needs, e.g. 1500 gives "1.500".
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    /**
     * One command: each input trimmed with -ss/-t, volume and atempo where set, then concat (join)
     * or amix (mix), the codec and rate options as AudioCutterActivity builds them, tags, output
     * last.
     */
    private void startMergeMix(Bundle bundle) {
        // Anything but "mix", including a missing key, means join.
        boolean join = !"mix".equals(bundle.getString("process"));
        // The mix length comes from the id of the choice made in the dialog.
        boolean shortest = bundle.getInt("mix_duration") == R.id.shortest;
        Codec codec = CodecRegistry.findCodecByName(bundle.getString("format_name"));
        // Join writes to output folder 1 and mix to folder 2, and the same numbers are passed on
        // as the media type.
        File outputFile = MediaUtils.createUniqueFile(MyApp.getOutputDir(join ? 1 : 2),
                bundle.getString("name"), codec.getFormat(), 0);

        FfmpegCommand.Builder commandBuilder = new FfmpegCommand.Builder();
        StringBuilder filterBuilder = new StringBuilder();
        StringBuilder streams = new StringBuilder();
        List<MergeMixItem> items = adapter.getItems();
        long totalMs = 0;
        long longestMs = 0;
        // Starts at Long.MAX_VALUE so the first item always replaces it.
        long shortestMs = Long.MAX_VALUE;

        for (int i = 0; i < items.size(); i++) {
            MergeMixItem item = items.get(i);
            long rangeMs = item.getEndTime() - item.getStartTime();
            // -ss and -t placed before -i apply to that input alone, e.g. start 1000 and end 4000
            // give -ss 1.000 -t 3.000.
            commandBuilder.addOption("-ss", seconds(item.getStartTime()))
                    .addOption("-t", seconds(rangeMs))
                    .addOption("-i", item.getFilePath());

            String chain = "";
            // volume comes first and atempo second, joined by a comma, e.g. amplify 3 and speed
            // 150 give "volume=3dB,atempo=1.5".
            if (item.getAmplify() != 0) {
                chain = "volume=" + item.getAmplify() + "dB";
            }
            if (item.getSpeed() != 100) {
                chain += (chain.isEmpty() ? "" : ",") + "atempo=" + (item.getSpeed() / 100.0);
            }
            // An unfiltered input goes straight into the final filter as [i:a]. A filtered one
            // gets its own chain ending in a label [ai] and ';', and the final filter refers to
            // that label.
            if (chain.isEmpty()) {
                streams.append("[").append(i).append(":a]");
            } else {
                filterBuilder.append("[").append(i).append(":a]").append(chain)
                        .append("[a").append(i).append("];");
                streams.append("[a").append(i).append("]");
            }

            // The output length of this input after the tempo change, e.g. 2000 ms at 200 % is 1000.
            long lengthMs = rangeMs * 100 / item.getSpeed();
            // These sums feed only the expected duration passed to processing, not the command
            // itself.
            totalMs += lengthMs;
            longestMs = Math.max(longestMs, lengthMs);
            shortestMs = Math.min(shortestMs, lengthMs);
        }

        // Stream labels go after all per-input chains, giving e.g.
        // "[a0][1:a]concat=n=2:v=0:a=1[out]".
        filterBuilder.append(streams);
        if (join) {
            filterBuilder.append("concat=n=").append(items.size()).append(":v=0:a=1[out]");
        } else {
            // amix stops at the shortest or longest input, matching the dialog's choice.
            filterBuilder.append("amix=inputs=").append(items.size())
                    .append(":duration=").append(shortest ? "shortest" : "longest").append("[out]");
        }
        // -map [out] makes the filter result the only stream written.
        commandBuilder.addOption("-filter_complex", filterBuilder.toString())
                .addOption("-map", "[out]");

        commandBuilder.addOption("-acodec", codec.getName());
        // Bitrate value and mode come from the dialog as strings and go through the same helper
        // the cutter uses.
        AudioCutterActivity.addBitrateOptions(commandBuilder, codec, bundle.getString("bitrate"), bundle.getString("bitrate_mode"));

        // Sample rate and channel count are written only when the dialog put them in the bundle;
        // without them ffmpeg keeps its own choice.
        if (bundle.containsKey("sample")) {
            commandBuilder.addOption("-ar", bundle.getString("sample"));
        }
        if (bundle.containsKey("channel")) {
            commandBuilder.addOption("-ac", "" + bundle.getInt("channel"));
        }

        Tag outputTag = (Tag) bundle.getSerializable("tag");
        commandBuilder.withMetadata(outputTag.title, outputTag.artist, outputTag.album, outputTag.genre)
                .addOption("-strict", "experimental")
                .addFlag("-y")
                .addArg(outputFile.getAbsolutePath());

        // A join lasts the sum of the entry lengths; a mix lasts the shortest or longest entry,
        // matching the amix setting, e.g. 3000 and 5000 ms give 8000 joined or 5000 mixed longest.
        long durationMs = join ? totalMs : (shortest ? shortestMs : longestMs);
        startProcessingFile(commandBuilder.build(), outputFile, durationMs, join ? 1 : 2);
    }

    private class MergeMixAdapter extends ArrayAdapter<MergeMixItem> {

        MergeMixAdapter(List<MergeMixItem> items) {
            super(items);
        }

        // DynamicListView needs ids that follow the item, not the position, while dragging.
        @Override
        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when there is no recycled view to reuse; both text views are
            // rewritten every time.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.merge_mix_item, parent, false);
            }
            MergeMixItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(new File(item.getFilePath()).getName());
            ((TextView) convertView.findViewById(R.id.time)).setText(String.format(Locale.US, "%s - %s",
                    MediaUtils.formatDuration(item.getStartTime()),
                    MediaUtils.formatDuration(item.getEndTime())));
            return convertView;
        }
    }
}

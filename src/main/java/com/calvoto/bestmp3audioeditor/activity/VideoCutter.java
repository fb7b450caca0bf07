/*
 * Inflates the video cutter layout once storage is ready and binds the player, its anchor, the
 * play icon, the timeline, both seek bars, three time labels and four seek buttons to fields by
 * id. No playback, range or seek behaviour is attached to these views.
 */
package com.calvoto.bestmp3audioeditor.activity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.rangeseekbar.RangeSeekBar;
import com.calvoto.bestmp3audioeditor.rangeseekbar.SeekButton;
import com.calvoto.bestmp3audioeditor.rangeseekbar.TimeLineView;
import com.calvoto.bestmp3audioeditor.videoplayer.ijkvideoview.IjkVideoView;

/**
 * The video cutter screen: only its views, as VideoCutter_ViewBinding binds them. Nothing in the
 * app starts it.
 */
public class VideoCutter extends BaseActivity {

    @BindView(R.id.video_view)
    IjkVideoView mVideoView;

    @BindView(R.id.anchor)
    RelativeLayout mVideoAnchor;

    @BindView(R.id.play)
    FrameLayout mPlayIcon;

    @BindView(R.id.time_line)
    TimeLineView mTimeLine;

    @BindView(R.id.play_seek)
    AppCompatSeekBar mPlaySeek;

    /**
     * Shares the screen with mPlaySeek; the two are separate views with separate ids.
     */
    @BindView(R.id.range_seek)
    RangeSeekBar mRangeSeek;

    @BindView(R.id.min_time)
    AppCompatTextView mMinTime;

    @BindView(R.id.max_time)
    AppCompatTextView mMaxTime;

    @BindView(R.id.play_time_with_duration)
    AppCompatTextView mPlayTimeWithDuration;

    @BindView(R.id.left_decrement_seek)
    SeekButton mLeftDecSeek;

    @BindView(R.id.left_increment_seek)
    SeekButton mLeftIncSeek;

    @BindView(R.id.right_decrement_seek)
    SeekButton mRightDecSeek;

    @BindView(R.id.right_increment_seek)
    SeekButton mRightIncSeek;

    @Override
    protected void onStorageReady(Bundle savedInstanceState) {
        super.onStorageReady(savedInstanceState);
        setContentView(R.layout.activity_video_cutter);
        // Binding must follow setContentView, since the ids are looked up in the inflated layout.
        ButterKnife.bind(this);
    }
}

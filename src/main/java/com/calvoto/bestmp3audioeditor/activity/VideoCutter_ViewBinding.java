/*
 * Fills the VideoCutter's view fields from an inflated layout, one lookup per field, using
 * ButterKnife's Utils. Each lookup names the target field, and that name is used in the error
 * thrown when a view id is missing or has another type. The constructor does all the work, and
 * unbind leaves every assigned field in place.
 */
package com.calvoto.bestmp3audioeditor.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvoto.bestmp3audioeditor.R;
import com.calvoto.bestmp3audioeditor.rangeseekbar.RangeSeekBar;
import com.calvoto.bestmp3audioeditor.rangeseekbar.SeekButton;
import com.calvoto.bestmp3audioeditor.rangeseekbar.TimeLineView;
import com.calvoto.bestmp3audioeditor.videoplayer.ijkvideoview.IjkVideoView;

public class VideoCutter_ViewBinding implements Unbinder {
  /**
   * Assigns the fields in a fixed order. Construction stops at the first missing or mistyped view,
   * so any fields after it stay unset. The target's fields must be at least package-visible for
   * these direct assignments to compile.
   */
  public VideoCutter_ViewBinding(VideoCutter target, View source) {
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", IjkVideoView.class);
    target.mVideoAnchor = Utils.findRequiredViewAsType(source, R.id.anchor, "field 'mVideoAnchor'", RelativeLayout.class);
    target.mPlayIcon = Utils.findRequiredViewAsType(source, R.id.play, "field 'mPlayIcon'", FrameLayout.class);
    target.mTimeLine = Utils.findRequiredViewAsType(source, R.id.time_line, "field 'mTimeLine'", TimeLineView.class);
    target.mPlaySeek = Utils.findRequiredViewAsType(source, R.id.play_seek, "field 'mPlaySeek'", AppCompatSeekBar.class);
    target.mRangeSeek = Utils.findRequiredViewAsType(source, R.id.range_seek, "field 'mRangeSeek'", RangeSeekBar.class);
    target.mMinTime = Utils.findRequiredViewAsType(source, R.id.min_time, "field 'mMinTime'", AppCompatTextView.class);
    target.mMaxTime = Utils.findRequiredViewAsType(source, R.id.max_time, "field 'mMaxTime'", AppCompatTextView.class);
    target.mPlayTimeWithDuration = Utils.findRequiredViewAsType(source, R.id.play_time_with_duration, "field 'mPlayTimeWithDuration'", AppCompatTextView.class);
    // The four SeekButton fields are the decrement and increment controls for the left and right
    // ends of the range.
    target.mLeftDecSeek = Utils.findRequiredViewAsType(source, R.id.left_decrement_seek, "field 'mLeftDecSeek'", SeekButton.class);
    target.mLeftIncSeek = Utils.findRequiredViewAsType(source, R.id.left_increment_seek, "field 'mLeftIncSeek'", SeekButton.class);
    target.mRightDecSeek = Utils.findRequiredViewAsType(source, R.id.right_decrement_seek, "field 'mRightDecSeek'", SeekButton.class);
    target.mRightIncSeek = Utils.findRequiredViewAsType(source, R.id.right_increment_seek, "field 'mRightIncSeek'", SeekButton.class);
  }

  /**
   * Clears no fields, so the target keeps its view references after this call.
   */
  @Override
  public void unbind() {
  }
}

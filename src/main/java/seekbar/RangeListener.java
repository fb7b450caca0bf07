/*
 * Callback set for a RangeSeekBar. Every call passes the bar itself, so a single listener can
 * serve several bars and tell them apart.
 */
package seekbar;

import com.calvoto.bestmp3audioeditor.rangeseekbar.RangeSeekBar;

/**
 * Events of a RangeSeekBar drag: start, a thumb's value, the whole range, end.
 */
public interface RangeListener {

    void onStart(RangeSeekBar rangeSeekBar);

    void onValueChanged(RangeSeekBar rangeSeekBar, int index, long value);

    void onRangeChanged(RangeSeekBar rangeSeekBar, int index, long min, long max);

    void onEnd(RangeSeekBar rangeSeekBar);
}

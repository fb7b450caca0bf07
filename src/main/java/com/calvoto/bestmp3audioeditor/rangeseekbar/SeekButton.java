/*
 * Turns a press-and-hold on a FrameLayout into repeated OnSeekListener.onSeek calls carrying the
 * view's id, with a pressed background while it is held. ACTION_DOWN posts a seek to a main-looper
 * Handler. The Handler posts the next seek every 200 ms, or every 50 ms once a one-second timer
 * message has set fastRepeat. Release or cancel removes both pending messages and restores the
 * normal background.
 */
package com.calvoto.bestmp3audioeditor.rangeseekbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calvoto.bestmp3audioeditor.R;

import androidx.core.content.ContextCompat;

public class SeekButton extends FrameLayout {

	/**
	 * Null until setOnSeek is called; notifySeek skips the callback while it is null.
	 */
	private OnSeekListener listener;

	public interface OnSeekListener {
		void onSeek(int buttonId);
	}

	private boolean fastRepeat = false;

	public SeekButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void notifySeek() {
		if (listener != null) {
			listener.onSeek(getId());
		}
	}

	public SeekButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSoundEffectsEnabled(false);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// The two decrement ids get the left-corner drawables; every other id gets the
					// right-corner ones, both here and on release.
					if (getId() == R.id.left_decrement_seek || getId() == R.id.right_decrement_seek) {
						setBackground(ContextCompat.getDrawable(getContext(), R.drawable.seek_left_corners_pressed));
					} else {
						setBackground(ContextCompat.getDrawable(getContext(), R.drawable.seek_right_corners_pressed));
					}

					seekHandler.sendEmptyMessage(0);
					seekHandler.sendEmptyMessageDelayed(1, 1000);

				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// Both messages are removed on release or when a parent takes the gesture over,
					// which stops the repeat.
					fastRepeat = false;
					seekHandler.removeMessages(0);
					seekHandler.removeMessages(1);

					if (getId() == R.id.left_decrement_seek || getId() == R.id.right_decrement_seek) {
						setBackground(ContextCompat.getDrawable(getContext(), R.drawable.seek_left_corners));
					} else {
						setBackground(ContextCompat.getDrawable(getContext(), R.drawable.seek_right_corners));
					}
				}
				// Consuming ACTION_DOWN is what delivers the matching ACTION_UP or ACTION_CANCEL to
				// this listener.
				return true;
			}
		});
	}

	public void setOnSeek(OnSeekListener listener) {
		this.listener = listener;
	}

	// Message 0 repeats the seek; message 1 switches to the faster repeat rate
	private Handler seekHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				notifySeek();
				// A copy is posted because the delivered Message is still in use while
				// handleMessage runs; the delay is read on each repeat, so the switch to the fast
				// rate applies at the next seek.
				sendMessageDelayed(Message.obtain(msg), fastRepeat ? 50 : 200);
			} else if (msg.what == 1) {
				// Stays true until the next release or cancel clears it.
				fastRepeat = true;
			}
		};
	};
}

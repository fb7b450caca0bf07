/*
 * Edit text that shows the soft keyboard only once its window has focus.
 * requestFocusAndShowKeyboard records a pending request, and that request is served either at once
 * or on the next window focus change.
 */
package com.calvoto.bestmp3audioeditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The type Fixed keyboard edit text.
 */
public class FixedKeyboardEditText extends AppCompatEditText {

    private boolean keyboardRequested = false;

    /**
     * Instantiates a new Fixed keyboard edit text.
     *
     * @param context context
     * @param attrs   attrs
     */
    public FixedKeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showKeyboardIfPending() {
        // A pending request without window focus stays pending until onWindowFocusChanged calls
        // back here.
        if (hasWindowFocus() && keyboardRequested) {
            if (isFocused()) {
                // The show call is posted to run after the current message, and it is skipped when
                // the view itself did not get focus.
                post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(FixedKeyboardEditText.this, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
            // Cleared once the window has focus, even when the view is not focused, so each
            // request is used at most once.
            keyboardRequested = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        showKeyboardIfPending();
    }

    /**
     * Request focus and show keyboard.
     */
    public void requestFocusAndShowKeyboard() {
        requestFocus();
        keyboardRequested = true;
        showKeyboardIfPending();
    }
}

/*
 * When ButterKnife binds the sheet, finds the view with id container in the inflated layout and
 * stores it in mContainer; unbind leaves the field set.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.calvoto.bestmp3audioeditor.R;

import butterknife.internal.Utils;

public class ProcessingAudioOptionsSheet_ViewBinding implements Unbinder {
    public ProcessingAudioOptionsSheet_ViewBinding(ProcessingAudioOptionsSheet target, View source) {
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
    }
}

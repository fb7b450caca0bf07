/*
 * Keeps at most one RadioButton checked anywhere in the view tree below this layout. After
 * inflation, attach walks the tree depth first and gives each button an id and the shared
 * listener. A user check then goes through setChecked, which records the id and walks the tree
 * again, setting each button by whether its id matches.
 */
package com.calvoto.bestmp3audioeditor.widget.compound;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit anywhere below it (in rows or nested layouts), not only as
 * direct children. At most one of them is checked.
 */
public class RadioGroup2 extends LinearLayout {

    private int checkedId = View.NO_ID;
    /**
     * True while uncheckOthers runs, so the listener ignores the changes that walk causes. Without
     * it, check(id) turning a button on would re-enter setChecked.
     */
    private boolean updating;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (updating) return;
            if (isChecked) {
                setChecked(button.getId());
            } else if (button.getId() == checkedId) {
                // A checked button turning off clears the record, so getCheckedRadioButtonId gives
                // View.NO_ID.
                checkedId = View.NO_ID;
            }
        }
    };

    public RadioGroup2(Context context) {
        super(context);
    }

    public RadioGroup2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attach(this);
    }

    private void attach(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                // Every button needs a real id, since matching is done only by id.
                if (button.getId() == View.NO_ID) button.setId(View.generateViewId());
                button.setOnCheckedChangeListener(childListener);
                // Buttons later in the walk are unchecked here before they are reached, so of
                // several buttons inflated as checked, the first in depth-first order wins.
                if (button.isChecked()) setChecked(button.getId());
            } else if (child instanceof ViewGroup) {
                attach((ViewGroup) child);
            }
        }
    }

    private void setChecked(int id) {
        checkedId = id;
        updating = true;
        uncheckOthers(this, id);
        updating = false;
    }

    private void uncheckOthers(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(child.getId() == id);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, id);
            }
        }
    }

    public void check(int id) {
        setChecked(id);
    }

    public void clearCheck() {
        // Every attached button has its own or a generated id, so none matches NO_ID and all end
        // unchecked.
        setChecked(View.NO_ID);
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }
}

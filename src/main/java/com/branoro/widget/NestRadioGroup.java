/*
 * Keeps at most one RadioButton checked among all radio buttons under this layout, however deeply
 * they are nested. Each view passed to addView is walked recursively. Every RadioButton found gets
 * an id if it has none, plus the shared childListener, and a button that is already checked
 * becomes the current checkedId. When a button turns checked, setCheckedId records its id and
 * unchecks the previously recorded button, which it looks up by id with findViewById. Only the
 * subtree present when addView runs is walked.
 */
package com.branoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup whose RadioButtons may sit inside nested layouts: checking one unchecks the rest.
 */
public class NestRadioGroup extends LinearLayout {

    /**
     * View.NO_ID means no button has been checked yet, so the first check has nothing to uncheck.
     */
    private int checkedId = View.NO_ID;
    /**
     * True only while setCheckedId unchecks the previous button, so childListener returns at once
     * for the callback that this causes.
     */
    private boolean protectFromCheckedChange;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking never changes checkedId; the group only reacts when a button becomes
            // checked.
            if (protectFromCheckedChange || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public NestRadioGroup(Context context) {
        super(context);
    }

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        hookButtons(child);
    }

    private void hookButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // An id is required because setCheckedId finds the previous button by id;
            // generateViewId gives one that does not clash with resource ids.
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) {
                // If two added buttons are both checked, the later one wins and the earlier one is
                // unchecked.
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hookButtons(group.getChildAt(i));
            }
        }
    }

    private void setCheckedId(int id) {
        int previous = checkedId;
        checkedId = id;
        // Checking the same id again leaves the button alone.
        if (previous != View.NO_ID && previous != id) {
            View view = findViewById(previous);
            if (view instanceof RadioButton) {
                protectFromCheckedChange = true;
                ((RadioButton) view).setChecked(false);
                protectFromCheckedChange = false;
            }
        }
    }
}

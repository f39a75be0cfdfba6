/*
 * Cycles a TextSwitcher through an array of texts, using centred TextViews from its factory and
 * fade animations. setTexts shows the first text without animation; each next() fades to the
 * following one and wraps around.
 */
package com.branoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

/**
 * Shows one of a list of texts at a time; next() fades to the following one, after the last back
 * to the first.
 */
public class AdvTextSwitcher extends TextSwitcher {

    /**
     * Never null, so next() only has to check the length; empty means nothing is shown.
     */
    private String[] texts = new String[0];
    private int current;

    public AdvTextSwitcher(Context context) {
        this(context, null);
    }

    public AdvTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                return textView;
            }
        });
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    public void setTexts(String[] texts) {
        // A null array counts as empty, and the index restarts at the first text.
        this.texts = texts == null ? new String[0] : texts;
        current = 0;
        if (this.texts.length > 0) {
            // setCurrentText skips the fade, so a new list appears at once.
            setCurrentText(this.texts[0]);
        }
    }

    public void next() {
        if (texts.length == 0) {
            return;
        }
        // The modulo wraps the index: with three texts, index 2 goes to 0. With a single text it
        // stays at 0, but the same text still fades out and in.
        current = (current + 1) % texts.length;
        setText(texts[current]);
    }
}

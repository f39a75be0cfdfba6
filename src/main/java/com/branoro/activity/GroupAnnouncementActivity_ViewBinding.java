/*
 * Fills the activity's input and word_number fields from the source view when constructed. unbind
 * sets both back to null and drops the target, and it throws IllegalStateException if called
 * again.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;
import com.rockerhieu.emojicon.EmojiconEditText;

public class GroupAnnouncementActivity_ViewBinding<T extends GroupAnnouncementActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GroupAnnouncementActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.input = Utils.findRequiredViewAsType(source, R.id.input, "field 'input'", EmojiconEditText.class);
    // word_number is bound as a TextView because the activity sets its text to a character count
    // or an author-and-date line.
    target.word_number = Utils.findRequiredViewAsType(source, R.id.word_number, "field 'word_number'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.input = null;
    target.word_number = null;

    this.target = null;
  }
}

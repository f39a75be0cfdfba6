/*
 * Connects DialerActivity's phone_num field to the EditText with that id in source, and clears it
 * on unbind. The lookup fails if the view is missing or is not an EditText, and a second unbind
 * call throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class DialerActivity_ViewBinding<T extends DialerActivity> implements Unbinder {
	protected T target;

	@UiThread
	public DialerActivity_ViewBinding(T target, View source) {
		this.target = target;

		target.phone_num = Utils.findRequiredViewAsType(source, R.id.phone_num, "field 'phone_num'", EditText.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.phone_num = null;

		this.target = null;
	}
}

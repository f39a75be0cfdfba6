/*
 * Connects CreateGroupActivity's two option rows to the views with matching ids in source, and
 * clears them again. The constructor fails if either view is absent. unbind nulls both fields so
 * the activity no longer holds the views.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class CreateGroupActivity_ViewBinding<T extends CreateGroupActivity> implements Unbinder {
	protected T target;

	@UiThread
	public CreateGroupActivity_ViewBinding(T target, View source) {
		this.target = target;

		target.group_by_contact = Utils.findRequiredView(source, R.id.group_by_contact, "field 'group_by_contact'");
		target.group_by_department = Utils.findRequiredView(source, R.id.group_by_department, "field 'group_by_department'");
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind call fails here because the first one already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.group_by_contact = null;
		target.group_by_department = null;

		this.target = null;
	}
}

/*
 * Lets the user pick how to start a new group, either by choosing contacts or by choosing a
 * department, and passes the picked result back to its own caller. onCreate binds the views before
 * afterView runs, because afterView uses create_group as the title and attaches click listeners to
 * the bound views. Both choices launch their chooser under the same request code, so
 * onActivityResult treats them alike.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.UserAppAccessBean;
import com.branoro.connect.R;
import com.branoro.type.OrganizationActionType;

public class CreateGroupActivity extends McBaseActivity {
	/**
	 * Shared request code for both chooser screens; onActivityResult only reacts to this value.
	 */
	private static final int RQC_CREATE_GROUP = 1085;
	@BindView(R.id.group_by_contact)
	View group_by_contact;
	@BindView(R.id.group_by_department)
	View group_by_department;
	String create_group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_group_chooser);
		ButterKnife.bind(this);
		// Must be read before afterView, which uses it as the action bar title.
		create_group = getString(R.string.create_group);
		afterView();
	}

	void afterView() {
		getCustomActionBar().setTitle(create_group);
		getCustomActionBar().showBottomLine(true);
		// Hide the department option when only plain group access is granted
		if (!UserAppAccessBean.getInstance().hasGroupWithDepartAccess()
				&& UserAppAccessBean.getInstance().hasGroupAccess()) {
			// If neither access is granted the condition is false, so both options stay visible.
			group_by_department.setVisibility(View.GONE);
		}

		group_by_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickGroupByContact();
			}
		});
		group_by_department.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickGroupByDepartment();
			}
		});
	}

	void clickGroupByContact() {
		// Opens the contact chooser with multiple selection for the CREATE_GROUP action, with
		// already chosen contacts shown.
		startActivityForResult(ContactChooserActivity.intent(this)
				.singleChoice(false).actionType(OrganizationActionType.CREATE_GROUP).showSelected(true).get(), RQC_CREATE_GROUP);
	}

	void clickGroupByDepartment() {
		startActivityForResult(new Intent(
				context,
				OrganizationDeptChooserActivity.class), RQC_CREATE_GROUP);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.setting, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RQC_CREATE_GROUP:
				// A cancelled chooser or a missing result intent leaves this screen open.
				// Otherwise the chooser's intent is passed unchanged to this activity's caller and
				// the screen closes.
				if (resultCode == RESULT_OK && data != null) {
					setResult(RESULT_OK, data);
					finish();
				}
				break;
		}
	}
}

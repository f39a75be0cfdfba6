package com.branoro.schedule.activity;

import com.branoro.commonui.activity.BaseActivity;

/**
 * Base of the schedule screens: the app's BaseActivity (action bar, loading, disposables).
 */
public class MdBaseActivity extends BaseActivity {
}

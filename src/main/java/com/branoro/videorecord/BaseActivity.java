package com.branoro.videorecord;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the record screens: full window, no title bar.
 */
public class BaseActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
  }
}

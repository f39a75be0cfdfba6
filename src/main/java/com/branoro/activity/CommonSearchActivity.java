/*
 * Collects a search string. Tapping cancel, whose label is set to OK, returns the trimmed text as
 * the result extra, while tapping other_layout closes the screen with no result set.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.wrap.R;

public class CommonSearchActivity extends FragmentActivity {

  @BindView(com.branoro.R.id.search) EditText search;
  @BindView(R.id.cancel) Button cancel;
  
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.branoro.connect.R.layout.activity_common_search);
    ButterKnife.bind(this);

    // Closing here leaves the result unset, so the caller sees RESULT_CANCELED.
    findViewById(com.branoro.connect.R.id.other_layout).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The launching intent is reused as the result data, so its original extras travel back
        // along with result; input made only of whitespace yields an empty string.
        setResult(RESULT_OK, getIntent().putExtra("result", search.getText().toString().trim()));
        finish();
      }
    });
    cancel.setText(getString(com.melletix.k9.R.string.ok));
    search.requestFocus();
  }
}

/*
 * Serves as a launcher screen: it inflates activity_push_main and wires three buttons,
 * open_xiaomi, open_huawei and open_meizu. Each button starts its own push activity through an
 * explicit intent. No state is kept between clicks, so every tap launches the chosen activity
 * again.
 */
package com.branoro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branoro.huawei.HuaweiPushActivity;
import com.branoro.meizu.MeiZuPushActivity;
import com.branoro.xiaomi.XiaoMiPushActivity;

/**
 * 推送主界面统一入口
 */

public class PushMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and button ids come from com.connect.push.R, not this package's R, so those
        // ids must exist in that layout or findViewById returns null.
        setContentView(com.connect.push.R.layout.activity_push_main);
        findViewById(com.connect.push.R.id.open_xiaomi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PushMainActivity.this, XiaoMiPushActivity.class);
                startActivity(intent);
            }
        });
        findViewById(com.connect.push.R.id.open_huawei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PushMainActivity.this, HuaweiPushActivity.class);
                startActivity(intent);
            }
        });
        findViewById(com.connect.push.R.id.open_meizu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PushMainActivity.this, MeiZuPushActivity.class);
                startActivity(intent);
            }
        });
    }
}

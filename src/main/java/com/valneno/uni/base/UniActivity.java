/*
 * Base screen that registers every instance in ActivityStackUtils from onCreate to onDestroy, so
 * the whole app can be closed at once. Subclasses can call setBackEnable so the action-bar Home
 * button finishes the screen.
 */
package com.valneno.uni.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.valneno.uni.utils.ActivityStackUtils;

public class UniActivity extends AppCompatActivity {
    private boolean backEnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackUtils.create().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the stack never holds a destroyed screen.
        ActivityStackUtils.create().removeActivity(this);
        super.onDestroy();
    }

    public void getIntentData(Intent intent) {
    }

    public void setBackEnable(boolean enable) { // 开启后, 点击action bar的返回键关闭当前界面
        backEnable = enable;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (backEnable && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

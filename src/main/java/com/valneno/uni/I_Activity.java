/*
 * Declares the callbacks an activity supplies: root layout, setup, view clicks, intent data and
 * thread start.
 */
package com.valneno.uni;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface I_Activity {
    int setRootView();

    void onInit(Bundle savedInstanceState);

    void clickView(View view, int viewID);

    void getIntentData(Intent intent);

    void onInitThread();

}

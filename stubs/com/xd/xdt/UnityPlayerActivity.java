/*
 * Stand-in for the Unity engine's host activity (the template class that the engine generates
 * into the app package). Like the engine, onCreate builds the engine command line from the
 * "unity" intent extra through updateUnityCommandLineArguments and stores it back there; the
 * engine itself is not started.
 */
package com.xd.xdt;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        setContentView(new FrameLayout(this));
    }
}

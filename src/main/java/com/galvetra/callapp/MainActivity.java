package com.galvetra.callapp;

import unnamed.BaseActivity;
import unnamed.Logger;

public final class MainActivity extends BaseActivity {
    public static final int DEFAULT_STATE = 0;

    @Override
    public final void onStart() {
        super.onStart();
        // While this is true, WakeReceiver ignores wake messages.
        Logger.inForeground = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        Logger.inForeground = false;
    }
}

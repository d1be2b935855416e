/*
 * Marks the app as foreground between onStart and onStop via Logger.inForeground, which
 * WakeReceiver checks before showing an incoming call.
 */
package com.galvetra.callapp;

import unnamed.BaseActivity;
import unnamed.Logger;

public final class MainActivity extends BaseActivity {
    @Override
    public final void onStart() {
        super.onStart();
        Logger.inForeground = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        Logger.inForeground = false;
    }
}

/*
 * Handles one method call and answers through the sink; it may throw when a package it looks up is
 * not installed.
 */
package unnamed;

import android.content.pm.PackageManager;

public interface MethodHandler {
   void onMethodCall(MethodCall call, ResultSink result) throws PackageManager.NameNotFoundException;
}

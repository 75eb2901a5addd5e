/*
 * Guards for the SDK's entry points: the thread and null checks throw on failure, while the two
 * permission checks return whether the running app holds the microphone or camera permission.
 */
package calvofen.com.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

/**
 * Checks of the SDK's preconditions: each failed check throws.
 */
public final class Validate {
    private Validate() {
    }

    public static void runningOnUiThread() {
        // Loopers are compared, so a background thread with a looper of its own fails, and so does
        // a thread with no looper, whose myLooper is null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("This method must be called from the UI thread");
        }
    }

    public static void notNull(Object value, String name) {
        if (null == value) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    public static boolean hasMicrophonePermissions(Context context) {
        return isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasCameraPermissions(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    /**
     * The check uses this process's own pid and uid, so the answer is about the running app.
     */
    private static boolean isGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}

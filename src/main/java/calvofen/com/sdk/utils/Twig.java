/*
 * Wraps android.util.Log so that each message of one instance goes out under the tag given at
 * construction.
 */
package calvofen.com.sdk.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class Twig {
    private final String tag;

    public Twig(String tag) {
        this.tag = tag;
    }

    public void i(String message) {
        Log.i(tag, message);
    }

    public void e(String message) {
        Log.e(tag, message);
    }

    public void e(Throwable throwable) {
        // String.valueOf turns an absent message into the text "null", and the stack trace is
        // still logged with it.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}

/* Stand-in for the maker's media engine, which no registry serves: a device with a back and a front camera. */
package com.calvofen.android.media.video;

import android.content.Context;

public class Camera2Enumerator {
    public static final String BACK = "0";
    public static final String FRONT = "1";

    public Camera2Enumerator(Context context) {
    }

    public String getNameOfFrontFacingDevice() {
        return FRONT;
    }
}

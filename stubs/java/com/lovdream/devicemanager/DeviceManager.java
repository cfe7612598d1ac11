/*
 * Stand-in for the body-cam vendor's device SDK (com.lovdream.devicemanager), which no registry serves: only the
 * members the app calls. The app calls switchMicrophone(1) on the DSJ-HECH1A1 and DSJ-UNIR5A1 models before it opens
 * the microphone, to select the device's first microphone. Without the vendor's hardware there is no microphone
 * switch to drive, so this stand-in only logs the selection, and the platform's default microphone is used.
 */
package com.lovdream.devicemanager;

import android.util.Log;

public class DeviceManager {
    private static final String TAG = "DeviceManager";
    private static DeviceManager instance;

    private DeviceManager() {
    }

    /** The process-wide manager. */
    public static synchronized DeviceManager getInstance() {
        if (instance == null) instance = new DeviceManager();
        return instance;
    }

    /** Selects the microphone with this number as the recording input. */
    public void switchMicrophone(int which) {
        Log.d(TAG, "microphone " + which + " selected");
    }
}

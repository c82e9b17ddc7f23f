package com.brasavo.colorunity;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "event";

    /**
     * Writes an event, its category and action, to the log.
     */
    public void sendEvent(String category, String action) {
        Log.i(TAG, category + ": " + action);
    }
}

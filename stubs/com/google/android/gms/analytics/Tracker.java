/*
 * Stand-in for the Google Analytics service, which is not rebuilt here: a tracker that logs each
 * hit, with the values set on it, instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private static final String TAG = "Tracker";
    private final Map<String, String> mValues = new TreeMap<String, String>();

    Tracker(String trackingId) {
        mValues.put("&tid", trackingId);
    }

    /**
     * Sets a value, e.g. "&uid", that goes with every later hit.
     */
    public void set(String key, String value) {
        mValues.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> values = new TreeMap<String, String>(mValues);
        values.putAll(hit);
        Log.i(TAG, values.toString());
    }
}

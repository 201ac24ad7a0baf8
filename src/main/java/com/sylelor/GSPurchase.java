package com.sylelor;

import android.util.Log;

public class GSPurchase {
    private static final String TAG = "GSPurchase";

    public static void logDebug(String aMsg) {
        Log.d(TAG, aMsg);
    }
}

package com.sylelor;

import android.app.Activity;

public class GSGameInstance {
    private static final GSGameInstance sharedInstance = new GSGameInstance();
    // The running activity, set by the app's activity when it is created.
    private Activity activity;

    public static GSGameInstance getSharedInstance() {
        return sharedInstance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity aActivity) {
        activity = aActivity;
    }
}

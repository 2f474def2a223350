/*
 * Stand-in for the maker's lifecycle manager (com.brarono.library.lifecycle), which no registry
 * serves: it counts the activity resumes the app reports.
 */
package com.brarono.library.lifecycle;

import android.util.Log;

public class AppLifecycleManager {
    private static final AppLifecycleManager instance = new AppLifecycleManager();

    private int resumedCount;

    public static AppLifecycleManager getInstance() {
        return instance;
    }

    public void onActivityResumed() {
        resumedCount++;
        Log.d("AppLifecycleManager", "activity resumed (" + resumedCount + ")");
    }
}

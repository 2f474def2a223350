// Stands in for Firebase Remote Config's FirebaseRemoteConfig (not served by any registry): there
// is no server, so fetch finds nothing new and activate has nothing to activate. The app reads no
// config value, so the defaults are not kept.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    /** True when fetched values were activated; nothing is ever fetched, so false. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    /** Opens the defaults' XML resource, so a wrong id fails here. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        appContext().getResources().getXml(resourceId).close();
        return Tasks.forResult(null);
    }

    /** The real SDK gets the context from FirebaseApp; without it, ask the process for its app. */
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application context", e);
        }
    }
}

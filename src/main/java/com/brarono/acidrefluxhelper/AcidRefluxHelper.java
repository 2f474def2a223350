/*
 * Application class that sets up process-wide services before and while the app runs.
 * attachBaseContext installs multidex, and onCreate installs the default-font interceptor and the
 * remote config defaults. onCreate also registers this object as an observer of the process
 * lifecycle. Because of that registration, every return to the foreground runs onAppForegrounded,
 * which sets up Joda time and the billing singleton, starts analytics, and then fetches remote
 * config, activating it only when the fetch succeeds.
 */
package com.brarono.acidrefluxhelper;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.brarono.acidrefluxhelper.util.RefluxConstants;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.library.billing.BillingManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import net.danlew.android.joda.JodaTimeAndroid;

import java.util.Arrays;

public class AcidRefluxHelper extends MultiDexApplication implements LifecycleObserver {

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so the base context exists before the secondary dex
        // files are loaded.
        MultiDex.install(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Log.d("LIFECYCLE", "APPLICATION_BACKGROUND");
    }

    /**
     * ON_START from the process lifecycle fires each time the app returns from the background, so
     * this whole setup repeats on every foregrounding, not only at launch.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        Log.d("LIFECYCLE", "APPLICATION_FOREGROUND");
        JodaTimeAndroid.init(this);
        BillingManager.getInstance().setPublicKey(RefluxConstants.publicKey);
        BillingManager.getInstance().setSkus(Arrays.asList(RefluxConstants.subscriptionSkus), Arrays.asList("acidrefluxpremium"));
        BillingManager.getInstance().init(this);

        // start analytics
        FirebaseAnalytics.getInstance(this);

        // check for updates with firebase remote config
        long cacheExpiration = 3600 * 6; // 6 hours
        // The cache expiration is in seconds (3600 * 6 = 21600, six hours); in legacy mode zero
        // makes any cached values stale, so each fetch goes to the server.
        if (RefluxHelper.isLegacyMode()) cacheExpiration = 0;

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Fetched values take effect only after activate, and activation is attempted only
                // when the fetch succeeded; its result is not inspected.
                if (task.isSuccessful()) {
                    FirebaseRemoteConfig.getInstance().activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This registration is what routes ON_START and ON_STOP to the annotated methods above.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        ViewPump.Builder config = ViewPump.builder();
        // Inflated views get OpenSans-Regular by default, and a view can name another font through
        // the fontPath attribute.
        config.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("OpenSans-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        ));
        ViewPump.init(config.build());

        // setup firebase remote config
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }
}

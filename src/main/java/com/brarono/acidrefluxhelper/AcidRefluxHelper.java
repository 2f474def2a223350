package com.brarono.acidrefluxhelper;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import b.o.a_2;
import b.o.b_2;

import c.e.a.a.h.d_2;
import c.e.a.a.h.i_2;

import com.brarono.acidrefluxhelper.util.RefluxConstants;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.library.billing.BillingManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import e.a.a.a.f_2;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.Arrays;

/**
 * Application entry point. It hooks itself into the process lifecycle in onCreate and does
 * billing, analytics and remote-config work each time the app comes to the foreground.
 */
public class AcidRefluxHelper extends b_2 implements LifecycleObserver {

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, before onCreate, so whatever it sets up
        // is in place before any other startup work.
        a_2.l(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Log.d("LIFECYCLE", "APPLICATION_BACKGROUND");
    }

    /**
     * Fires on every ON_START, not just the first, so billing setup and the config fetch repeat
     * whenever the app returns to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        Log.d("LIFECYCLE", "APPLICATION_FOREGROUND");
        h.a.a.a.a_2.a(this);
        BillingManager.getInstance().setPublicKey(RefluxConstants.publicKey);
        BillingManager.getInstance().setSkus(Arrays.asList(RefluxConstants.subscriptionSkus), Arrays.asList("acidrefluxpremium"));
        BillingManager.getInstance().init(this);

        // start analytics
        FirebaseAnalytics.getInstance(this);

        // check for updates with firebase remote config
        long cacheExpiration = 3600 * 6; // 6 hours
        // The normal window is 3600 * 6 = 21600 seconds. Legacy mode drops it to 0 so a cached
        // config is never reused.
        if (RefluxHelper.isLegacyMode()) cacheExpiration = 0;

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.fetch((cacheExpiration)).c(new d_2<Void>() {
            @Override
            public void a(i_2<Void> task) {
                // This step runs only inside the fetch's completion callback, so it never starts
                // before the fetch finishes and is skipped unless the task check passes.
                if (task.q()) {
                    FirebaseRemoteConfig.getInstance().b().c(new d_2<Boolean>() {
                        @Override
                        public void a(i_2<Boolean> task) {
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Passes this object to the process-wide lifecycle. The @OnLifecycleEvent methods rely on
        // this hookup to be called at all.
        ProcessLifecycleOwner.get().getLifecycle().a(this);

        f_2.a_2 config = f_2.c();
        // Sets OpenSans-Regular.ttf as the default font for inflated views. Views can override it
        // with the fontPath attribute.
        config.a(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("OpenSans-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        ));
        f_2.e(config.b());

        // setup firebase remote config
        FirebaseRemoteConfig.getInstance().k(R.xml.remote_config_defaults);
    }
}

package com.brarono.acidrefluxhelper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.library.billing.BillingManager;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;

/** Shared by the tests: singletons outlive a test, so each test starts from a clean state. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Forgets the database helper of an earlier test, the backend tree and any test purchase. */
    public static void reset() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BillingManager.getInstance().resetForTest();
        FirebaseDatabase.getInstance().getReference().setValue(null);
        idle();
    }

    /** Runs what is posted to the main looper: backend callbacks, clicks, dialogs. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

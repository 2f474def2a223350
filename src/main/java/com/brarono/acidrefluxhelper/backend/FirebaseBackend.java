package com.brarono.acidrefluxhelper.backend;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.acidrefluxhelper.util.TagListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Singleton front for the app's remote calls. Most operations sign in anonymously first and do
 * their remote step only from the sign-in listener's onItemAdded.
 */
public class FirebaseBackend {

    static final String DB_FOODS = "foods";

    static final String DB_PROFILES = "profiles";

    private static final String DB_PUSH_TOKEN = "pt";

    static final String DB_CONDITIONS = "cnd";

    static final String DB_MEDICATION = "med";

    static final String DB_GENDER = "gnd";

    static final String DB_COUNTRY_CODE = "loc";

    static final String DB_BIRTHDAY = "bd";

    static final String DB_TRIGGERS = "triggers";

    /**
     * "v" groups the rating counters of a food or trigger. Foods use "b" and "g", and triggers use
     * "n" and "y"; see foodVariantKey and triggerVariantKey.
     */
    private static final String DB_VARIANT = "v";

    private static final String DB_NEGATIVE = "b";

    private static final String DB_POSITIVE = "g";

    private static final String DB_TRIGGER_NEGATIVE = "n";

    private static final String DB_TRIGGER_POSITIVE = "y";

    private final static FirebaseBackend instance = new FirebaseBackend();

    /**
     * The field is still null while its own initializer runs. So only a second construction, such
     * as one made through reflection, reaches the throw.
     */
    private FirebaseBackend() {
        // Exists only to defeat instantiation.
        if (instance != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static FirebaseBackend getInstance() {
        return instance;
    }

    /**
     * Signs in anonymously with Firebase if there is no current user.
     */
    public void signInAnonymously(final Activity activity, final TagListener listener) {
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // If a user is already present, the listener is called synchronously before this method
        // returns. Otherwise it is called when the task completes. Success always passes null, and
        // the listener may be null.
        if (mAuth.getCurrentUser() == null) {
            mAuth.signInAnonymously().addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // Sign in success
                        if (listener != null) {
                            listener.onItemAdded(null);
                        }
                    } else {
                        // Sign in failed, pass the exception on
                        if (listener != null) {
                            listener.onItemRemoved(task.getException());
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onItemAdded(null);
            }
        }
    }

    /**
     * Decrements a counter in the firebase backend.
     */
    public void decrementCounter(final String countName, final TagListener listener) {
        // The listener hears about the write through DecrementCounterCompletion, not about the
        // read.
        FirebaseDatabase.getInstance().getReference().child(countName).addListenerForSingleValueEvent(new DecrementCounterListener(this, countName, listener));
    }

    /**
     * Retrieves the full list of foods
     */
    public void fetchFoods(final Activity activity, final TagListener listener) {
        signInAnonymously(activity, new FetchFoodsCallback(this, listener));
    }

    /**
     * Retrieves the full list of triggers
     */
    public void fetchTriggers(final Activity activity, final TagListener listener) {
        signInAnonymously(activity, new FetchTriggersCallback(this, listener));
    }

    /**
     * Fetches food details
     */
    public void fetchFood(final Activity activity, final String foodId, final TagListener listener) {
        signInAnonymously(activity, new FetchFoodCallback(this, foodId, listener));
    }

    /**
     * Gets the previously saved food rating.
     * @return the previously saved food rating if it exists: 0 = negative, any other value = positive, -1 = not present
     */
    public int getSavedFoodRating(Activity activity, String foodId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // Food ratings are stored under "food_" plus the id, e.g. "food_apple", so they stay
        // apart from trigger ratings, which use the bare id.
        return sp.getInt("food_" + foodId, -1);
    }

    /**
     * Gets the previously saved trigger rating.
     * @return the previously saved trigger rating if it exists: 0 = negative, any other value = positive, -1 = not present
     */
    public int getSavedTriggerRating(Activity activity, String triggerId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // Trigger ratings use the trigger id itself as the preference key, with no prefix.
        return sp.getInt(triggerId, -1);
    }

    /**
     * Increments a counter in the firebase backend.
     */
    public void incrementCounter(final String countName, final TagListener listener) {
        FirebaseDatabase.getInstance().getReference().child(countName).addListenerForSingleValueEvent(new IncrementCounterListener(this, countName, listener));
    }

    /**
     * Provide a mechanism to save a food rating and keeps records up to date.
     */
    public void saveFoodRating(final Activity activity, final String foodId, final int rating, final TagListener listener) {
        // The previous rating must be read before the new one is stored below. Otherwise the
        // comparison would see the new value.
        final int previousRating = getSavedFoodRating(activity, foodId);

        //store food rating
        SharedPreferences.Editor settingsEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        settingsEditor.putInt("food_"+foodId, rating);
        // The local rating is stored before any remote update, and it is kept even if the counter
        // update later fails.
        settingsEditor.apply();

        // Any negative value, including the -1 default, means no earlier rating, so only the new
        // bucket is incremented. For example, none then 2 increments "foods/<id>/v/g".
        if (previousRating <= -1) {
            incrementCounter(DB_FOODS+"/"+foodId+"/"+DB_VARIANT+"/" + foodVariantKey(rating), listener);

        } else if (previousRating != rating) {
            // A changed rating moves one vote. The new bucket is incremented, and only after that
            // succeeds is the old one decremented. For example, 0 then 1 increments ".../v/g" and
            // then decrements ".../v/b". Any two nonzero ratings share "g", so 1 then 2 increments
            // and decrements the same counter. An unchanged rating touches no counter and never
            // calls the listener.
            incrementCounter(DB_FOODS+"/"+foodId+"/"+DB_VARIANT+"/" + foodVariantKey(rating), new TagListener() {
                @Override
                public void onItemAdded(Object item) {
                    decrementCounter(DB_FOODS+"/"+foodId+"/"+DB_VARIANT+"/" + foodVariantKey(previousRating), listener);
                }

                @Override
                public void onItemRemoved(Object item) {
                    // If the increment fails, the failure goes to the listener and the old bucket
                    // keeps its count.
                    listener.onItemRemoved(item);
                }
            });
        }
    }

    /**
     * Provide a mechanism to save a trigger rating and update the remote counters if it has been toggled
     */
    public void saveTriggerRating(final Activity activity, final String triggerId, final int rating, final TagListener listener) {
        final int previousRating = getSavedTriggerRating(activity, triggerId);

        //store trigger rating
        SharedPreferences.Editor settingsEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        settingsEditor.putInt(triggerId, rating);
        settingsEditor.apply();

        // Same rules as saveFoodRating, under "triggers/<id>/v", with "n" for a rating of 0 and
        // "y" for any other rating.
        if (previousRating <= -1) {
            incrementCounter(DB_TRIGGERS+"/"+triggerId+"/"+DB_VARIANT+"/" + triggerVariantKey(rating), listener);

        } else if (previousRating != rating) {
            incrementCounter(DB_TRIGGERS+"/"+triggerId+"/"+DB_VARIANT+"/" + triggerVariantKey(rating), new TagListener() {
                @Override
                public void onItemAdded(Object item) {
                    decrementCounter(DB_TRIGGERS+"/"+triggerId+"/"+DB_VARIANT+"/" + triggerVariantKey(previousRating), listener);
                }

                @Override
                public void onItemRemoved(Object item) {
                    listener.onItemRemoved(item);
                }
            });
        }
    }

    //Food Rating
    private String foodVariantKey(int foodRating) {
        // Only 0 is negative. Every other value, negative ones included, maps to "g".
        if (foodRating == 0) {
            return DB_NEGATIVE;
        } else {
            return DB_POSITIVE;
        }
    }

    //Trigger Rating
    private String triggerVariantKey(int triggerRating) {
        // Only 0 maps to "n". Every other value maps to "y".
        if (triggerRating == 0) {
            return DB_TRIGGER_NEGATIVE;
        } else {
            return DB_TRIGGER_POSITIVE;
        }
    }

    /*
     * Increments the count of reflux tip requests for the given key.
     * If there is no entry, the count will start at 1.
     */
    public void incrementRefluxTipRequests(final Activity activity, final String key) {
        // sanitize the key so that it can be used in a Firebase path
        final String safeKey = RefluxHelper.sanitizeKey(key);

        // No listener is taken, so neither sign-in nor write failures reach the caller.
        signInAnonymously(activity, new IncrementRefluxTipsCallback(this, safeKey));
    }

    /*
     * Increments the count of item requests for the given key.
     * If there is no entry, the count will start at 1.
     */
    public void incrementRequests(final Activity activity, final String key) {
        // sanitize the key so that it can be used in a Firebase path
        final String safeKey = RefluxHelper.sanitizeKey(key);

        // As with incrementRefluxTipRequests, the outcome is never reported to the caller.
        signInAnonymously(activity, new IncrementRequestsCallback(this, safeKey));
    }

    /*
     * Tags the profile associated with the current device with the provided birthday
     */
    public void setBirthday(final Activity activity, final String birthday, final TagListener listener) {
        signInAnonymously(activity, new SetBirthdayCallback(this, activity, birthday, listener));
    }

    /*
     * Tags the profile associated with the current device with the user's conditions
     */
    public void setConditions(final Activity activity, final TagListener listener) {
        signInAnonymously(activity, new SetConditionsCallback(this, activity, listener));
    }

    /*
     * Records the first time this device has opened the app
     */
    public void recordFirstOpen(final Activity activity) {
        // The reference is obtained before sign-in and is reused inside the callback.
        final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        signInAnonymously(activity, new RecordFirstOpenCallback(this, database, activity));
    }

    /*
     * Tags the profile associated with the current device with the provided gender
     */
    public void setGender(final Activity activity, final String gender, final TagListener listener) {
        signInAnonymously(activity, new SetGenderCallback(this, activity, gender, listener));
    }

    /*
     * Records the last time this device has opened the app
     */
    public void recordLastOpen(final Activity activity) {
        final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        signInAnonymously(activity, new TagListener() {
            @Override
            public void onItemAdded(Object item) {
                // Unlike the first-open time, "lo" is overwritten on every call. A sign-in failure
                // is ignored.
                database.child("profiles").child(RefluxHelper.getAndroidId(activity)).child("lo").setValue(System.currentTimeMillis());
            }

            @Override
            public void onItemRemoved(Object item) {

            }
        });
    }

    /*
     * Tags the profile associated with the current device with the user's current country
     */
    public void saveLocation(final Activity activity, final TagListener listener) {
        signInAnonymously(activity, new SaveLocationCallback(this, activity, listener));
    }

    /*
     * Tags the profile associated with the current device with the provided current medication
     */
    public void setMedication(final Activity activity, final String medicineName, final TagListener listener) {
        signInAnonymously(activity, new SetMedicationCallback(this, activity, medicineName, listener));
    }

    /*
     * Tags the profile associated with the current device with the current Firebase cloud messaging token
     */
    public void savePushToken(final Activity activity, final TagListener listener) {
        final DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        // The token is fetched before signing in. If that task fails or yields no result, sign-in
        // is skipped and the listener gets task.getException().
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    final String token = task.getResult().getToken();

                    signInAnonymously(activity, new TagListener() {
                        @Override
                        public void onItemAdded(Object item) {
                            // The write uses the same DB_PROFILES and Android ID keys as the other
                            // profile setters. On failure the listener receives the database error
                            // itself.
                            database.child(DB_PROFILES).child(RefluxHelper.getAndroidId(activity)).child(DB_PUSH_TOKEN).setValue(token, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError != null) {
                                        if (listener != null) {
                                            listener.onItemRemoved(databaseError);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onItemAdded(null);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onItemRemoved(Object item) {
                            if (listener != null) {
                                listener.onItemRemoved(item);
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onItemRemoved(task.getException());
                    }
                }
            }
        });
    }
}

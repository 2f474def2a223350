/*
 * Runs the home screen: it wires each dashboard button and drawer menu item to an activity launch
 * or dialog, and it logs an analytics event when the activity is opened with a notification extra.
 * On creation it records app-open data with the backend and schedules a default reminder if none
 * is stored under id 1. Every resume pulls remote medication items through FirebaseBackend, merges
 * them with the rows read from DatabaseHelper and rewrites the local table, then may show a
 * premium upgrade dialog to users who are not premium. drawerLayout is set in onCreate and read by
 * onNavigationItemSelected and the hamburger button, so it must be bound before either can fire.
 */
package com.brarono.acidrefluxhelper.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.backend.FirebaseBackend;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.MedicationReview;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.brarono.acidrefluxhelper.util.TagListener;
import com.brarono.acidrefluxhelper.util.ViewUtils;
import com.brarono.library.lifecycle.AppLifecycleManager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import alarms.callback.AlarmCallback;
import common.reminders.alarms.managers.AlarmStore;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ratingprompt.callback.RatingPromptListener;
import ratingprompt.manager.RatingPromptManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Implements the drawer listener itself, so onCreate can register this activity directly on the
 * NavigationView.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in onCreate and null before that; the navigation callback and the hamburger
     * listener both rely on onCreate having run.
     */
    private DrawerLayout drawerLayout;

    /**
     * Every activity here wraps its base context with ViewPumpContextWrapper. This runs before onCreate, so
     * it is in place before any resources or strings are loaded.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Maps each drawer item id to one activity launch. The store entry tags its intent with source
     * "home", as the other store launches tag theirs. An id not listed launches nothing, but the
     * drawer still closes and true is returned, which marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_store: {
                Intent intent = new Intent(MainActivity.this, StoreActivity.class);
                intent.putExtra("source", "home");
                startActivity(intent);
                break;
            }
            case R.id.nav_information: {
                Intent intent = new Intent(MainActivity.this, InfoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.nav_alarms: {
                Intent intent = new Intent(MainActivity.this, AlarmActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.nav_profile: {
                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.nav_medications: {
                Intent intent = new Intent(MainActivity.this, MedicationListActivity.class);
                startActivity(intent);
                break;
            }
        }

        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_3);
        // -1 is the default when the extra is absent, so any value from 0 up means the activity
        // was started from a notification carrying an alarm id.
        int alarmId = getIntent().getIntExtra("notificationClicked", -1);

        if (alarmId >= 0) {
            // track the analytics event which says the notification was clicked
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putInt("alarm_id", alarmId);
            // Both counters go into the bundle as strings, not numbers; the rating prompt events
            // below attach the same two fields in the same form.
            analyticsBundle.putString("launch_times", String.valueOf(RatingPromptManager.getInstance().getLaunchTimes(this)));
            analyticsBundle.putString("install_days", String.valueOf(RefluxHelper.getDaysSinceInstall(this)));

            FirebaseAnalytics.getInstance(this).logEvent("RAM", analyticsBundle);
        }

        // bind views
        View searchButton = findViewById(R.id.search_button);
        View symptomsButton = findViewById(R.id.symptoms_btn);
        View createButton = findViewById(R.id.create_medication);
        View analysisButton = findViewById(R.id.analysis_button);
        View historyButton = findViewById(R.id.history_button);
        View dosAndDontsButton = findViewById(R.id.tips_button);
        View hamburgerButton = findViewById(R.id.hamburger_menu);
        View feedbackButton = findViewById(R.id.feedback_button);

        //DRAWER LAYOUT
        drawerLayout = findViewById(R.id.drawer_layout);
        // Declared final because the hamburger listener below captures it to test and toggle the
        // drawer.
        final NavigationView navigationView = findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(this);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchItemActivity.class);
                startActivity(intent);
            }
        });
        symptomsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CreateLogActivity.class);
                intent.putExtra("parent", "home");
                startActivity(intent);
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only premium users can log medication
                if (RefluxHelper.isPremium(MainActivity.this)) {
                    // Passes the current time in epoch milliseconds together with the "home" tag.
                    RefluxHelper.showAddEntryDialog(MainActivity.this, "home", new Date().getTime());
                } else {
                    // prompt for a premium upgrade
                    Intent intent = new Intent(MainActivity.this, StoreActivity.class);
                    // This source tag differs from the drawer's "home", so the two store launches
                    // can be told apart.
                    intent.putExtra("source", "create_log_medicine");
                    startActivity(intent);
                }
            }
        });
        analysisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AnalysisActivity.class);
                startActivity(intent);
            }
        });
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, HistoryCalendarActivity.class);
                startActivity(intent);
            }
        });
        dosAndDontsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, DosAndDontsActivity.class);
                startActivity(intent);
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the listener's three outcomes logs the same event name, with an "action"
                // of "cancel", "no" or "yes". The launch count and install days are read when the
                // callback fires, not when the prompt opens.
                RatingPromptManager.getInstance().showRatingPrompt(
                        MainActivity.this,
                        4,
                        "feedback@app.example",
                        new RatingPromptListener() {
                            @Override
                            public void onCancel() {
                                Bundle bundle = new Bundle();
                                bundle.putString("action", "cancel");
                                bundle.putString("launch_times", String.valueOf(RatingPromptManager.getInstance().getLaunchTimes(MainActivity.this)));
                                bundle.putString("install_days", String.valueOf(RefluxHelper.getDaysSinceInstall(MainActivity.this)));

                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("RAB", bundle);
                            }

                            @Override
                            public void onNo() {
                                Bundle bundle = new Bundle();
                                bundle.putString("action", "no");
                                bundle.putString("launch_times", String.valueOf(RatingPromptManager.getInstance().getLaunchTimes(MainActivity.this)));
                                bundle.putString("install_days", String.valueOf(RefluxHelper.getDaysSinceInstall(MainActivity.this)));

                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("RAB", bundle);
                            }

                            @Override
                            public void onYes() {
                                Bundle bundle = new Bundle();
                                bundle.putString("action", "yes");
                                bundle.putString("launch_times", String.valueOf(RatingPromptManager.getInstance().getLaunchTimes(MainActivity.this)));
                                bundle.putString("install_days", String.valueOf(RefluxHelper.getDaysSinceInstall(MainActivity.this)));

                                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("RAB", bundle);
                            }
                        });
            }
        });
        hamburgerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle, so the same button both opens and closes the drawer depending
                // on its current state.
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(navigationView);
                } else {
                    drawerLayout.openDrawer(navigationView);
                }

            }
        });

        // Only these four of the eight bound views get the effect.
        ViewUtils.applyEffect(symptomsButton);
        ViewUtils.applyEffect(createButton);
        ViewUtils.applyEffect(analysisButton);
        ViewUtils.applyEffect(hamburgerButton);

        // Called on every onCreate. Android reruns onCreate when the activity is recreated, for
        // example after a rotation, so this runs more often than once per process.
        RatingPromptManager.getInstance().onAppLaunched(this);
        // recordFirstOpen is kept ahead of the other calls on the same singleton. The location and
        // push-token saves pass no callback, so their results are not handled here.
        FirebaseBackend.getInstance().recordFirstOpen(this);
        FirebaseBackend.getInstance().recordLastOpen(this);
        FirebaseBackend.getInstance().saveLocation(this, null);
        FirebaseBackend.getInstance().savePushToken(this,null);

        // schedule the default daily reminder if it doesn't exist yet
        Object existingAlarm = AlarmStore.getInstance().getAlarm(this, 1);
        if (existingAlarm == null) {
            // The interval passed is 24 hours in milliseconds, 86,400,000. Both callback outcomes
            // are only logged, and neither changes app state.
            AlarmStore.getInstance().scheduleAlarm(this,
                    1,
                    12,
                    0,
                    TimeUnit.HOURS.toMillis(24),
                    "Have you logged your reflux?",
                    "Logging your reflux regularly can help you understand your sensitivities and better manage your Reflux",
                    MainActivity.class,
                    new AlarmCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            Log.d("ALRM", "success");
                        }

                        @Override
                        public void onFailure(Object o) {
                            Log.d("ALRM", "failure" + o);
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // on resume, sync items from firebase
        FirebaseBackend.getInstance().fetchFoods(this, new TagListener() {
            @Override
            public void onItemAdded(Object object) {
                // The listener receives a plain Object, so this cast needs the backend to deliver
                // an ArrayList of MedicationReview; anything else throws ClassCastException.
                ArrayList<MedicationReview> remoteItems = (ArrayList<MedicationReview>) object;
                if (remoteItems != null && remoteItems.size() > 0) {
                    // assemble a new set of items, merging into existing items with a matching id
                    ArrayList<MedicationReview> allItems = DatabaseHelper.getInstance(MainActivity.this).getAllFoodItems();
                    // The local table is emptied by recreateFoodItems before insertFoodItems runs,
                    // so this list replaces the table wholesale rather than updating rows one by
                    // one.
                    ArrayList<MedicationReview> mergedItems = new ArrayList<>();
                    // Keyed by id. If two local items share an id, only the last one read is
                    // kept as the match.
                    HashMap<String, MedicationReview> itemsHashMap = new HashMap<>();
                    for (MedicationReview localItem : allItems) {
                        itemsHashMap.put(localItem.getReviewId(), localItem);
                    }

                    // mergedItems holds only remote ids. A local item whose id is absent
                    // remotely is not carried over and is gone once the table is recreated.
                    for (MedicationReview fbItem : remoteItems) {
                        // For example, local ids a and b with remote ids a and c give mergedItems
                        // of the updated local a followed by the remote c, in remote order.
                        MedicationReview existingItem = itemsHashMap.get(fbItem.getReviewId());
                        if (existingItem != null) {
                            // existing item, take the synced values from firebase; local notes and rating stay
                            existingItem.setName(fbItem.getName());
                            existingItem.setGoodVotes(fbItem.getGoodVotes());
                            existingItem.setBadVotes(fbItem.getBadVotes());
                            existingItem.setCategory(fbItem.getCategory());
                            existingItem.setRemedy(fbItem.isRemedy());
                            mergedItems.add(existingItem);
                        } else {
                            // new item
                            mergedItems.add(fbItem);
                        }
                    }

                    // remove all items
                    DatabaseHelper.getInstance(MainActivity.this).recreateFoodItems();
                    // insert all merged items
                    DatabaseHelper.getInstance(MainActivity.this).insertFoodItems(mergedItems);
                }
            }

            @Override
            public void onItemRemoved(Object o) {

            }
        });

        Log.d("LIFECYCLE", "ACTIVITY_ON_RESUME");
        // Runs on every resume, right after the fetch starts and before any upgrade prompt.
        AppLifecycleManager.getInstance().onActivityResumed();

        // if they aren't premium and SHOULD see the reminder...
        if (!RefluxHelper.isPremium(this) && RefluxHelper.isUpgradePromptDue(this)) {
            // update the latest reminder time
            RefluxHelper.saveUpgradeTime(this, System.currentTimeMillis());
            // show the premium reminder
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The upgrade time was saved just before this builder was made, so it is recorded
            // whichever button the user presses.
            builder.setTitle(getString(R.string.store_get_premium));
            builder.setView(R.layout.view_alert_subscription_reminder);
            builder.setPositiveButton(getString(R.string.more_info), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(MainActivity.this, StoreActivity.class);
                    intent.putExtra("source", "main_repeating_alert");
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(getString(R.string.no_thanks), null);
            // Not cancelable, so back presses and outside taps do nothing. Only the two buttons
            // close the dialog, and the null negative listener just dismisses it.
            builder.setCancelable(false);
            builder.create().show();
        }
    }
}

/*
 * Draws the user's symptom logs and dose records on a month calendar, giving each day with entries
 * a rendered badge. The badge shows the number of symptom logs and whether any dose was recorded.
 * onResume calls loadEntries, which reads every entry from DatabaseHelper on the calling thread.
 * It then groups the entries by day on an AsyncTask and draws one badge per distinct day key using
 * an off-screen cell layout. Finally it posts the decorators back to the main thread. Tapping a
 * day opens log options for that date at the current time of day. An ad is shown unless the user
 * is premium, and a rating prompt may appear on resume.
 */
package com.brarono.acidrefluxhelper.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.model.DoseRecord;
import com.brarono.acidrefluxhelper.model.SymptomLog;
import com.brarono.acidrefluxhelper.util.RefluxHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.joda.time.DateTime;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import ratingprompt.callback.RatingPromptListener;
import ratingprompt.manager.RatingPromptManager;

public class HistoryCalendarActivity extends AppCompatActivity {

    /**
     * Toggled with calendarView by showOnly while badges are being built.
     */
    private ProgressBar progressBar;

    private MaterialCalendarView calendarView;

    /**
     * poopCount, poopIcon and medicineIcon belong to cellLayout, an off-screen cell inflated once
     * in onCreate. It serves as the template for every badge render, and each createDayBadge call
     * overwrites all of their state.
     */
    private TextView poopCount;
    private ImageView poopIcon;
    private ImageView medicineIcon;
    private RelativeLayout cellLayout;

    /**
     * Mixed list. Any entry that is not a SymptomLog is cast to DoseRecord.
     */
    private ArrayList<Object> logs;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void showOnly(View toShow) {
        progressBar.setVisibility(View.GONE);
        calendarView.setVisibility(View.GONE);
        toShow.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every onResume, so entries added in CreateLogActivity or elsewhere appear after
     * returning to this screen.
     */
    public void loadEntries() {
        showOnly(progressBar);

        // A new list replaces the previous one on each call. The background task below iterates
        // this field.
        logs = new ArrayList<>();
        logs.addAll(DatabaseHelper.getInstance(this).getAllLogEntries());
        logs.addAll(DatabaseHelper.getInstance(this).getAllMedicineEntries());

        // Old badges are removed before the rebuild so that days whose entries were deleted lose
        // their decoration. The calendar stays hidden behind the progress bar until the new
        // decorators are added.
        calendarView.removeDecorators();

        //prepare data for calendar view
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // compile dict mapping dates to symptom/medication log entries to apply decorators to
                final ArrayList<DayViewDecorator> items = new ArrayList<>();
                // counts maps each day string to every entry on that day. bitmaps caches the
                // rendered badge for each day key.
                HashMap<String, ArrayList> counts = new HashMap<>();
                HashMap<String, BitmapDrawable> bitmaps = new HashMap<>();
                for (Object log : logs) {
                    if (log instanceof SymptomLog) {
                        // symptom log
                        SymptomLog l = (SymptomLog) log;
                        // Symptom logs and dose records use the same formatter with a null period,
                        // so entries of both kinds on the same day land in one bucket.
                        String day = RefluxHelper.formatDateForPeriod(l.getDate(), null);
                        ArrayList dayLogs = counts.get(day);
                        if (dayLogs == null) {
                            dayLogs = new ArrayList();
                            dayLogs.add(l);
                        } else {
                            dayLogs.add(l);
                        }
                        // The list is stored back whether it was just created or already present.
                        counts.put(day, dayLogs);
                    } else {
                        // medicine log
                        DoseRecord l = (DoseRecord) log;
                        String day = RefluxHelper.formatDateForPeriod(l.getDate(), null);
                        ArrayList dayLogs = counts.get(day);
                        if (dayLogs == null) {
                            dayLogs = new ArrayList();
                            dayLogs.add(l);
                        } else {
                            dayLogs.add(l);
                        }
                        counts.put(day, dayLogs);
                    }
                }

                // need to process each entry and generate a number / medicine tag
                for (Map.Entry<String, ArrayList> entry : counts.entrySet()) {
                    DateTime averageDate;
                    try {
                        // The day string is parsed back into a DateTime so the decorator can be
                        // placed on that date.
                        averageDate = RefluxHelper.parseDateForPeriod(entry.getKey(), null);
                    } catch (Exception e) {
                        // fall back to the epoch if the day key can't be parsed
                        averageDate = new DateTime(0L);
                    }
                    ArrayList<SymptomLog> symptomLogs = new ArrayList<>();
                    boolean hasMedLogs = false;
                    // Anything that is not a DoseRecord is cast to SymptomLog. Symptom logs are
                    // counted, while doses only set a flag.
                    for (Object object : entry.getValue()) {
                        if (object instanceof DoseRecord) {
                            hasMedLogs = true;
                        } else {
                            SymptomLog l = (SymptomLog) object;
                            symptomLogs.add(l);
                        }
                    }
                    // A day with two symptom logs and one dose gives "2-med". A day with only
                    // doses gives "0-med".
                    String key = dayKey(symptomLogs, hasMedLogs);

                    // get eventual count image for this key (This is slow so we cache to improve)
                    BitmapDrawable bitmap;
                    // Days with the same key share one drawable, so a month with many "1-nomed"
                    // days renders that badge only once.
                    if (!bitmaps.containsKey(key)) {
                        // need to create the UI image first
                        bitmap = createDayBadge(key);
                        bitmaps.put(key, bitmap);
                    } else {
                        // already got it
                        bitmap = bitmaps.get(key);
                    }

                    // Each day gets one decorator, and the java.util.Date is turned into a
                    // CalendarDay inside the constructor.
                    items.add(new DayBadgeDecorator(averageDate.toDate(), bitmap));
                }

                // The decorators are applied on the main thread. If the activity is finishing by
                // then, the calendar is left untouched.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            // show it
                            calendarView.addDecorators(items);
                            showOnly(calendarView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds "<symptom count>-med" or "<symptom count>-nomed". All three branches give the decimal
     * count: 1 gives "1", 4 gives "4" and 0 gives "0". createDayBadge splits on '-', so the count
     * must come first and contain no '-'.
     */
    public String dayKey(ArrayList<SymptomLog> logs, boolean hasMedLogs) {
        String key;
        if (logs.size() == 1) {
            key = "1";
        } else if (logs.size() > 1) {
            key = logs.size() + "";
        } else {
            key = "0";
        }
        return hasMedLogs ? key + "-med" : key + "-nomed";
    }

    /**
     * Sets up the shared cell for one key, captures it as a bitmap and returns a half-size
     * drawable. For example "3-med" gives num 3 and medString "med".
     */
    public BitmapDrawable createDayBadge(String key) {
        String[] keyComponents = key.split("-");
        int num = Integer.parseInt(keyComponents[0]);
        String medString = keyComponents[1];

        // if we have counts show them
        if (num > 0) {
            poopCount.setVisibility(View.VISIBLE);
            poopIcon.setVisibility(View.VISIBLE);
            poopCount.setText(keyComponents[0]);
        } else {
            poopCount.setVisibility(View.INVISIBLE);
            poopIcon.setVisibility(View.INVISIBLE);
            poopCount.setText(keyComponents[0]);
        }

        // set the count badge, then show the medicine icon if there are med logs
        Drawable logo = ContextCompat.getDrawable(this, R.drawable.badge);
        // Bounds are set to the drawable's intrinsic size before it goes into the ImageView.
        logo.setBounds(0, 0, logo.getIntrinsicWidth(), logo.getIntrinsicHeight());
        poopIcon.setImageDrawable(logo);
        // Only the suffix "med" shows the icon. "nomed" does not match.
        if (medString.equalsIgnoreCase("med")) {
            medicineIcon.setVisibility(View.VISIBLE);
        } else {
            medicineIcon.setVisibility(View.GONE);
        }

        // turn our day layout into a bitmap image
        cellLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.colour_tag_none));
        // The cell is not attached to a window, so it must be measured and laid out by hand before
        // capture. UNSPECIFIED specs let it take its natural size.
        cellLayout.setDrawingCacheEnabled(true);
        cellLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cellLayout.layout(0, 0,
                cellLayout.getMeasuredWidth(),
                cellLayout.getMeasuredHeight());
        cellLayout.buildDrawingCache(false);
        Bitmap bitmap = RefluxHelper.captureViewBitmap(cellLayout);
        cellLayout.setDrawingCacheEnabled(false);

        // spin into a drawable and return it
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 0, stream);
        bitmap.recycle();
        return new BitmapDrawable(getResources(), scaled);
    }

    /**
     * Decorates exactly one calendar day with a prebuilt badge.
     */
    public class DayBadgeDecorator implements DayViewDecorator {

        private final CalendarDay day;
        private final BitmapDrawable badge;

        private DayBadgeDecorator(Date date, BitmapDrawable b) {
            // Epoch milliseconds are converted to a local date in the system default zone, so a
            // time at local midnight maps to that same day.
            day = CalendarDay.from(Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate());
            badge = b;
        }

        @Override
        public void decorate(DayViewFacade view) {
            // The badge is set as the day's background, and the same drawable instance may be
            // shared by several days.
            view.setBackgroundDrawable(badge);
        }

        @Override
        public boolean shouldDecorate(CalendarDay calendarDay) {
            // Uses CalendarDay equality, so each decorator matches only its own day.
            if (calendarDay.equals(day)) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.history));

        progressBar = findViewById(R.id.progressBar);
        calendarView = findViewById(R.id.calendarView);

        // prepare the "day cell" for poop count rendering
        cellLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_calendar_cell, calendarView, false);
        poopCount = cellLayout.findViewById(R.id.poop_count_tv);
        poopIcon = cellLayout.findViewById(R.id.poop_iv);
        medicineIcon = cellLayout.findViewById(R.id.medicine_iv);

        //handle clicks on day cells
        calendarView.setOnDateChangedListener(new OnDateSelectedListener(){

            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // The selection is cleared at once so a tap acts like a button and leaves no
                // highlight.
                calendarView.setDateSelected(date, false);

                // The chosen date at local midnight.
                Date newDate = DateTimeUtils.toDate(date.getDate().atTime(0,0).atZone(ZoneId.systemDefault()).toInstant());

                // we only want month/day/year, since hour/minute is 0/0 we grab our current hour/minute
                Calendar c = Calendar.getInstance();
                Calendar future = new GregorianCalendar();
                future.setTime(newDate);
                // The current hour and minute are copied onto the chosen date. Tapping 12 March at
                // 14:35 gives 12 March 14:35 with seconds and milliseconds still 0 from midnight.
                future.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
                future.set(Calendar.MINUTE, c.get(Calendar.MINUTE));

                RefluxHelper.showLogOptionsDialog(HistoryCalendarActivity.this, future.getTimeInMillis());
            }

        });

        LinearLayout l = findViewById(R.id.adView);
        // The AdView is only built here, for non-premium users. Its size is set before loadAd,
        // which the ads library requires.
        if (!RefluxHelper.isPremium(this)) {
            l.setVisibility(View.VISIBLE);

            BaseAdView mAdView = new AdView(HistoryCalendarActivity.this);
            mAdView.setAdUnitId(getString(R.string.ad_unit_id));
            l.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdSize(RefluxHelper.getAdSize(HistoryCalendarActivity.this));
            mAdView.loadAd(adRequest);
        } else {
            l.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history_calendar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_add_log:
                // CreateLogActivity is started without a result. Returning to this screen triggers
                // onResume, which reloads the badges.
                Intent i = new Intent(HistoryCalendarActivity.this, CreateLogActivity.class);
                HistoryCalendarActivity.this.startActivity(i);
                return true;
            case R.id.action_list:
                startActivity(new Intent(HistoryCalendarActivity.this, HistoryListActivity.class));
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // remove ads if we don't need to show them
        LinearLayout l = findViewById(R.id.adView);
        // Only the container's visibility is refreshed here, so a change in premium status since
        // onCreate is reflected in whether it shows.
        if (!RefluxHelper.isPremium(this)) {
            l.setVisibility(View.VISIBLE);
        } else {
            l.setVisibility(View.GONE);
        }

        // Rebuilds all badges on every resume.
        loadEntries();

        // show rate the app screen if needed
        RatingPromptManager.getInstance().showRatingPromptIfDue(this, Long.MAX_VALUE, 3, false, new RatingPromptListener() {
            @Override
            public void onCancel() {
                Bundle bundle = new Bundle();
                bundle.putString("action", "cancel");
                bundle.putString("launch_times", String.valueOf(RatingPromptManager.getInstance().getLaunchTimes(HistoryCalendarActivity.this)));
                bundle.putString("install_days", String.valueOf(RefluxHelper.getDaysSinceInstall(HistoryCalendarActivity.this)));
                FirebaseAnalytics.getInstance(HistoryCalendarActivity.this).logEvent("RTA", bundle);
            }

            @Override
            public void onNo() {
                Bundle bundle = new Bundle();
                bundle.putString("action", "no");
                bundle.putString("launch_times", String.valueOf(RatingPromptManager.getInstance().getLaunchTimes(HistoryCalendarActivity.this)));
                bundle.putString("install_days", String.valueOf(RefluxHelper.getDaysSinceInstall(HistoryCalendarActivity.this)));
                FirebaseAnalytics.getInstance(HistoryCalendarActivity.this).logEvent("RTA", bundle);
            }

            @Override
            public void onYes() {
                Bundle bundle = new Bundle();
                bundle.putString("action", "yes");
                bundle.putString("launch_times", String.valueOf(RatingPromptManager.getInstance().getLaunchTimes(HistoryCalendarActivity.this)));
                bundle.putString("install_days", String.valueOf(RefluxHelper.getDaysSinceInstall(HistoryCalendarActivity.this)));
                FirebaseAnalytics.getInstance(HistoryCalendarActivity.this).logEvent("RTA", bundle);
            }
        });
    }
}

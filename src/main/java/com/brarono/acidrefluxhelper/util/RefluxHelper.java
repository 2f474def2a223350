/*
 * Static helpers for the app's entry screens, history views and charts, with no state of their
 * own. Small settings (conditions, birthday, gender, last upgrade prompt) live in the default
 * SharedPreferences. Timestamps become display text or sortable period keys, and those keys parse
 * back to Joda DateTime values. showLogOptionsDialog lists a day's symptom logs and doses, then
 * hands off to showAddEntryDialog or the store, depending on PremiumManager. buildFoodStats turns
 * reviews and a vote map into sorted chart weights through buildFoodMap, and the remaining helpers
 * report device, install and app details or filter MedicationReview lists.
 */
package com.brarono.acidrefluxhelper.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.brarono.acidrefluxhelper.R;
import com.brarono.acidrefluxhelper.database.DatabaseHelper;
import com.brarono.acidrefluxhelper.activities.CreateLogActivity;
import com.brarono.acidrefluxhelper.activities.CreateMedicineEntryActivity;
import com.brarono.acidrefluxhelper.activities.HistoryCalendarActivity;
import com.brarono.acidrefluxhelper.activities.HistoryListActivity;
import com.brarono.acidrefluxhelper.activities.StoreActivity;
import com.brarono.acidrefluxhelper.model.ChartEntry;
import com.brarono.acidrefluxhelper.model.DoseRecord;
import com.brarono.acidrefluxhelper.model.MedicationReview;
import com.brarono.acidrefluxhelper.model.SymptomLog;
import com.brarono.library.billing.PremiumManager;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.database.DataSnapshot;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class RefluxHelper {

    /**
     * Always returns false.
     */
    public static boolean isLegacyMode() {
        return false;
    }

    /**
     * Keeps, in their original order, only the reviews whose rating is neither null nor an empty
     * string; the input list is not changed.
     */
    public static ArrayList<MedicationReview> filterNonEmptyEntries(ArrayList<MedicationReview> dataSet) {
        ArrayList<MedicationReview> result = new ArrayList<>();
        for (final MedicationReview entry : dataSet) {
            if (entry.getRating() != null && !entry.getRating().isEmpty()) {
                result.add(entry);
            }
        }
        return result;
    }

    public static void removeCondition(Context c, String condition) {
        // getConditionSet returns a fresh copy, so the removal touches the stored preference only
        // through the put below; removing a condition that is not there still rewrites the same
        // set.
        Set conditions = RefluxHelper.getConditionSet(c);
        conditions.remove(condition);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getConditionSet call right after this already sees the change.
        editor.putStringSet(c.getString(R.string.key_condition_list), conditions);
        editor.apply();
    }

    /**
     * Asks before leaving an entry screen, as CreateMedicineTypeActivity does: only "yes" closes it.
     */
    public static void confirmDiscard(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.cancel_entry);
        builder.setMessage(R.string.cancel_entry_detail);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                activity.finish();
            }
        });
        // A null listener on "no" just dismisses the dialog and leaves the activity open.
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    /**
     * Shows the calendar's date and time on the two buttons of an entry screen; tapping either
     * picks a new one into the calendar.
     */
    public static void bindDateTimeButtons(final Activity activity, final Calendar calendar,
                                           final Button dateButton, final Button timeButton) {
        final Runnable showDate = new Runnable() {
            @Override
            public void run() {
                dateButton.setText(formatDate(calendar.getTimeInMillis()));
                timeButton.setText(formatTime(calendar.getTimeInMillis()));
            }
        };
        // Runs once up front so both buttons show the calendar's current value before any picker
        // has been used.
        showDate.run();
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Only year, month and day are set, so the hour and minute already in the
                        // calendar are kept; both DatePicker and Calendar count months from 0, so
                        // the month passes straight through.
                        calendar.set(year, month, day);
                        showDate.run();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The false argument selects a 12-hour picker, which matches the "h:mm aa" text
                // that formatTime puts on the button.
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        showDate.run();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
            }
        });
    }

    /**
     * Deletes every . $ [ ] # / { } " and ' character and then trims the ends, so "a.b/c " becomes
     * "abc". The first six are the characters the Firebase Realtime Database does not allow in
     * keys. A null key throws NullPointerException.
     */
    public static String sanitizeKey(String key) {
        return key
                .replace(".", "")
                .replace("$", "")
                .replace("[", "")
                .replace("]", "")
                .replace("#", "")
                .replace("/", "")
                .replace("{", "")
                .replace("}", "")
                .replace("\"", "")
                .replace("'", "")
                .trim();
    }

    /**
     * Stores the birthday string as given, with no parsing; getBirthday reads it back.
     */
    public static void saveBirthday(Context c, String birthday) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putString(c.getString(R.string.key_birthday), birthday);
        editor.apply();
    }

    /**
     * Stores the gender string as given; getGender reads it back.
     */
    public static void saveGender(Context c, String gender) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putString(c.getString(R.string.key_gender), gender);
        editor.apply();
    }

    /**
     * Writes the timestamp read by getUpgradeTime and isUpgradePromptDue.
     */
    public static void saveUpgradeTime(Activity a, long time) {
        PreferenceManager.getDefaultSharedPreferences(a).edit().putLong(a.getString(R.string.key_upgrade_last), time).apply();
    }

    /**
     * True only once more than three days (259,200,000 ms) have passed since the stored time. On
     * the very first call, getUpgradeTime stores the current time, so the difference is about 0
     * and the result is false.
     */
    public static boolean isUpgradePromptDue(Activity a) {
        return System.currentTimeMillis() - getUpgradeTime(a) > TimeUnit.DAYS.toMillis(3);
    }

    /**
     * Builds a key whose text order matches time order within one period type. "day" gives
     * yyyyMMdd, "month" gives yyyyMM, and "week" gives the week-based year plus a two-digit week.
     * Null or any other period falls back to the day key. Uses the default time zone;
     * parseDateForPeriod reverses it.
     */
    public static String formatDateForPeriod(long date, String period) {
        DateTime datetime = new DateTime(new Date(date));

        if (period == null) {
            return datetime.toString(DateTimeFormat.forPattern("yyyyMMdd"));
        } else if (period.equals("day")) {
            return datetime.toString(DateTimeFormat.forPattern("yyyyMMdd"));
        } else if (period.equals("week")) {
            // In Joda patterns, xxxx is the week-based year and ww is the week of that year, so
            // the days around New Year can fall into the neighbouring year's key.
            return datetime.toString(DateTimeFormat.forPattern("xxxxww"));
        } else if (period.equals("month")) {
            return datetime.toString(DateTimeFormat.forPattern("yyyyMM"));
        } else {
            return datetime.toString(DateTimeFormat.forPattern("yyyyMMdd"));
        }
    }

    /**
     * Formats as abbreviated month, two-digit day and year in the device's default locale, such as
     * "Mar 05" followed by the year. Returns null only if formatting threw.
     */
    public static String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        String formattedDate = null;
        try {
            DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
            formattedDate = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    public static String formatTime(long timestamp) {
        Date date = new Date(timestamp);
        String formattedDate = null;
        try {
            // Twelve-hour clock with an AM/PM marker, so 14:05 shows as "2:05 PM" in an English
            // locale; the default locale decides the marker text.
            DateFormat dateFormat = new SimpleDateFormat("h:mm aa");
            formattedDate = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Because the conditions are a set, adding one that already exists leaves the list unchanged.
     */
    public static void addCondition(Context c, String condition) {
        Set conditions = RefluxHelper.getConditionSet(c);
        conditions.add(condition);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putStringSet(c.getString(R.string.key_condition_list), conditions);
        editor.apply();
    }

    /**
     * Upper-cases only the first character and leaves the rest alone: "pixel x" becomes "Pixel x".
     * Null or empty input gives "".
     */
    private static String capitalize(final String line) {
        if (line == null || line.length() == 0) {
            return "";
        }

        char first = line.charAt(0);
        if (Character.isUpperCase(first)) {
            return line;
        } else {
            return Character.toUpperCase(first) + line.substring(1);
        }
    }

    /**
     * Opens CreateMedicineEntryActivity with "parent" and "date" extras. When any dose records
     * exist, it first offers up to five distinct earlier doses to copy, plus a "New entry" row.
     */
    public static void showAddEntryDialog(final Activity context, final String parent, final long date) {
        final ArrayList<DoseRecord> copies = DatabaseHelper.getInstance(context).getAllMedicineEntries();
        // Holds the labels already shown; its size is also the count of distinct options, which
        // caps the loop.
        final Set optionsShownSet = new HashSet();

        //make a dialog listing up to five distinct copy options if copies present, else just open add new entry activity
        if (copies.size() > 0) {
            final LinearLayout layout = new LinearLayout(context);
            final int margin = (int) context.getResources().getDimension(R.dimen.item_margin);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(margin, margin, margin, margin);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Pick an option");
            builder.setView(layout);
            // The dialog is created before the rows are added so that each row's click listener
            // can dismiss it.
            final AlertDialog dialog = builder.create();

            // Walks the records in the order getAllMedicineEntries returns them. A record whose
            // label was already shown is skipped and does not count toward the five, so more than
            // five records may be read.
            for (int i = 0; i < copies.size() && optionsShownSet.size() < 5; i++) {
                final DoseRecord copy = copies.get(i);
                String entryString = copy.getMedicationName(context);
                // Only a null dosage is left out of the label; the label is also the key used to
                // drop duplicates.
                if (copy.getDosage() != null) entryString += ", " + copy.getDosage() + "mg";

                if (!optionsShownSet.contains(entryString)) {
                    optionsShownSet.add(entryString);

                    View option = context.getLayoutInflater().inflate(R.layout.view_calendar_option, layout, false);

                    ImageView img = option.findViewById(R.id.option_icon);
                    TextView txt = option.findViewById(R.id.option_text);

                    img.setImageResource(R.drawable.ic_content_copy_black_24dp);
                    txt.setText("Copy " + entryString);

                    layout.addView(option);
                    option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, CreateMedicineEntryActivity.class);
                            intent.putExtra("parent", parent);
                            intent.putExtra("date", date);
                            // The record itself travels in the intent, so the new entry screen can
                            // prefill from it; this compiles only because DoseRecord is
                            // Serializable or Parcelable.
                            intent.putExtra("entryCopy", copy);
                            context.startActivity(intent);
                        }
                    });
                }
            }

            // "New entry" is always added after the copy options, so it is the last row.
            View option = context.getLayoutInflater().inflate(R.layout.view_calendar_option, layout, false);
            ImageView img = option.findViewById(R.id.option_icon);
            TextView txt = option.findViewById(R.id.option_text);
            img.setImageResource(R.drawable.ic_add_circle_outline_black_24dp);
            txt.setText("New entry");
            layout.addView(option);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(context, CreateMedicineEntryActivity.class);
                    intent.putExtra("parent", parent);
                    intent.putExtra("date", date);
                    context.startActivity(intent);
                }
            });

            dialog.show();
        } else {
            // With no earlier doses there is nothing to copy, so the entry screen opens directly
            // without a dialog.
            Intent intent = new Intent(context, CreateMedicineEntryActivity.class);
            intent.putExtra("parent", parent);
            intent.putExtra("date", date);
            context.startActivity(intent);
        }
    }

    /**
     * Builds a dialog for one day. It lists that day's symptom logs, then its doses, each sorted
     * by time. It ends with two fixed rows: log a symptom, and log medicine. The medicine row is
     * gated on premium status.
     */
    public static void showLogOptionsDialog(final Activity context, final long date) {
        ArrayList<SymptomLog> logs = DatabaseHelper.getInstance(context).getLogEntriesForDay(date);
        // Sorts ascending by timestamp so that rows read from earliest to latest.
        Collections.sort(logs, new Comparator<SymptomLog>() {
            public int compare(SymptomLog entry1, SymptomLog entry2)
            {
                return Long.compare(entry1.getDate(), entry2.getDate());
            }
        });

        ArrayList<DoseRecord> entries = DatabaseHelper.getInstance(context).getMedicineEntriesForDay(date);
        Collections.sort(entries, new Comparator<DoseRecord>() {
            public int compare(DoseRecord entry1, DoseRecord entry2)
            {
                return Long.compare(entry1.getDate(), entry2.getDate());
            }
        });

        // Both history screens count as "history" and every other caller as "home"; only the two
        // new-entry rows pass this value on.
        final String parent = (context.getClass().equals(HistoryListActivity.class) || context.getClass().equals(HistoryCalendarActivity.class)) ? "history" : "home";

        View layout_alert = context.getLayoutInflater().inflate(R.layout.view_alert_cell_options, null, false);
        final LinearLayout options = layout_alert.findViewById(R.id.alert_content);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout_alert);
        final AlertDialog dialog = builder.create();

        // Tapping a row for an existing log opens it by "id" alone, with no parent or date, and
        // then dismisses the dialog.
        for (final SymptomLog log : logs) {
            View option = context.getLayoutInflater().inflate(R.layout.view_calendar_option, options, false);
            TextView txt = option.findViewById(R.id.option_text);
            txt.setText(formatTime(log.getDate()) + " - Reflux log");
            options.addView(option);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CreateLogActivity.class);
                    intent.putExtra("id", log.getId());
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
        }

        for (final DoseRecord entry : entries) {
            View option = context.getLayoutInflater().inflate(R.layout.view_calendar_option, options, false);
            TextView txt = option.findViewById(R.id.option_text);
            String text = formatTime(entry.getDate()) + " - " + entry.getMedicationName(context);

            // Unlike the copy labels in showAddEntryDialog, an empty dosage string is also left
            // out here.
            if (entry.getDosage() != null && !entry.getDosage().isEmpty()) {
                text += ", " + entry.getDosage() + "mg";
            }

            txt.setText(text);
            options.addView(option);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CreateMedicineEntryActivity.class);
                    intent.putExtra("id", entry.getId());
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
        }

        // New symptom log section

        View option = context.getLayoutInflater().inflate(R.layout.view_calendar_option, options, false);
        ImageView img = option.findViewById(R.id.option_icon);
        TextView txt = option.findViewById(R.id.option_text);

        img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_circle_outline_black_24dp));
        txt.setText(context.getString(R.string.log_symptom));

        options.addView(option);

        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CreateLogActivity.class);
                intent.putExtra("parent", parent);
                intent.putExtra("date", date);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        // Add medicine section

        View add_option = context.getLayoutInflater().inflate(R.layout.view_calendar_option, options, false);
        ImageView add_img = add_option.findViewById(R.id.option_icon);
        TextView add_txt = add_option.findViewById(R.id.option_text);

        // Non-premium users see a star icon tinted black in place of the add icon, marking the row
        // as a premium feature.
        if (isPremium(context)) {
            add_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_circle_outline_black_24dp));
        } else {
            add_img.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_teal_24dp));
            add_img.setColorFilter(ContextCompat.getColor(context, R.color.black));
        }
        add_txt.setText(context.getString(R.string.log_medicine));

        options.addView(add_option);

        add_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Premium status is checked again at tap time, so the tap acts on the state at
                // that moment rather than on the icon chosen when the dialog was built.
                if (isPremium(context)) {
                    showAddEntryDialog(context, parent, date);
                } else {
                    Intent intent = new Intent(context, StoreActivity.class);
                    context.startActivity(intent);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Parses a key made by formatDateForPeriod with the same pattern choice: null or an unknown
     * period uses yyyyMMdd. Text that does not match the pattern makes Joda throw
     * IllegalArgumentException.
     */
    public static DateTime parseDateForPeriod(String date, String period) {
        if (period == null) {
            return DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(date);
        } else if (period.equals("day")) {
            return DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(date);
        } else if (period.equals("week")) {
            return DateTimeFormat.forPattern("xxxxww").parseDateTime(date);
        } else if (period.equals("month")) {
            // With no day in the pattern, the result is the first day of that month at midnight in
            // the default zone.
            return DateTimeFormat.forPattern("yyyyMM").parseDateTime(date);
        } else {
            return DateTimeFormat.forPattern("yyyyMMdd").parseDateTime(date);
        }
    }

    /**
     * Converts the screen width from pixels to dp, truncating, and asks for an anchored adaptive
     * banner of that width. For example, 1080 px at density 2.625 gives 411.43, so 411 dp.
     */
    public static AdSize getAdSize(Activity c) {
        Display display = c.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(c, adWidth);
    }

    /**
     * Returns the stored time of the last upgrade prompt. If none is stored (read as -1), it saves
     * the current time first, so the three-day wait in isUpgradePromptDue starts from the first
     * check.
     */
    public static long getUpgradeTime(Activity a) {
        long time = PreferenceManager.getDefaultSharedPreferences(a).getLong(a.getString(R.string.key_upgrade_last), -1);

        if (time == -1) {
            saveUpgradeTime(a, System.currentTimeMillis());
            time = System.currentTimeMillis();
        }

        return time;
    }

    public static String getBirthday(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString(c.getString(R.string.key_birthday), "");
    }

    /**
     * Renders the view into a new ARGB_4444 bitmap of its current size, with 4 bits per channel.
     * The view must already be laid out, because Bitmap.createBitmap throws on a zero width or
     * height.
     */
    public static Bitmap captureViewBitmap(View view) {
        Bitmap returnedBitmap;
        returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);

        Canvas c = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();

        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            // A new bitmap starts fully transparent, so drawing TRANSPARENT leaves it unchanged;
            // with no background, the captured image has a see-through background.
            c.drawColor(Color.TRANSPARENT);
        }

        // Drawn after the background so the view's content sits on top of it.
        view.draw(c);

        return returnedBitmap;
    }

    /**
     * Returns a modifiable copy of the stored conditions with the empty string removed, or an
     * empty set when nothing is stored. addCondition and removeCondition change this copy and
     * store it back.
     */
    public static Set<String> getConditionSet(Context c) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        // Copying into a new HashSet lets callers add and remove without touching the set object
        // that SharedPreferences handed out.
        Set<String> set = new HashSet<String>(preferences.getStringSet(c.getString(R.string.key_condition_list), new HashSet<String>()));
        set.remove("");
        return set;
    }

    /**
     * Whole days since first install, rounded down. If the package lookup fails, the install time
     * falls back to now, which gives 0.
     */
    public static long getDaysSinceInstall(Context c) {
        long installTimestamp = System.currentTimeMillis();

        PackageManager pm = c.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(c.getPackageName(), 0);
            installTimestamp = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // toDays truncates, so 36 hours since install counts as 1 day.
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installTimestamp);
    }

    /**
     * Returns the system's ANDROID_ID string for this device.
     */
    public static String getAndroidId(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds a readable device name. If the model already starts with the manufacturer (ignoring
     * case), only the capitalized model is returned. Otherwise it is the capitalized manufacturer,
     * a space and the model as is: "maker" and "m1" give "Maker m1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Each bar's weight reduces to chosen count / largest total * 100. Example: good 3, bad 1,
     * largest total 8, score (bad) chart gives (1/4*100)*(4/8) = 12.5. An id repeated in entries
     * yields the same ChartEntry object twice in the result.
     */
    public static ArrayList<ChartEntry> buildFoodStats(Context context, ArrayList<MedicationReview> entries, HashMap<String, ChartEntry> stats, boolean isScoreChart) {

        // buildFoodMap adds a key for every entry's review id, so the get calls below always find
        // a ChartEntry. The objects are new, so the caller's stats map is not changed.
        HashMap<String, ChartEntry> updatedStats = buildFoodMap(context, entries, stats);

        ArrayList<ChartEntry> chartStats = new ArrayList<>();

        // A float, so that totalStats / maxStatEntries below is a fractional ratio and not integer
        // division.
        float maxStatEntries = 0;
        int numEntries = entries.size();

        for (int i = 0; i < numEntries; i++) {
            MedicationReview entry = entries.get(i);

            ChartEntry entryStat = updatedStats.get(entry.getReviewId());
            long totalStats = entryStat.goodVotes + entryStat.badVotes;
            if (totalStats > maxStatEntries) maxStatEntries = totalStats;
        }
        // With no votes at all, every weight is 0 rather than 0 / 0.
        if (maxStatEntries == 0) maxStatEntries = 1;

        for (int i = 0; i < numEntries; i++) {
            MedicationReview entry = entries.get(i);

            ChartEntry entryStat = updatedStats.get(entry.getReviewId());
            long totalStats = entryStat.goodVotes + entryStat.badVotes;
            // Substitutes 1 for a zero total so the first factor does not divide by zero. The
            // second factor then uses 1 / maxStatEntries, which is never 0 here.
            if (totalStats == 0) totalStats = 1;

            entryStat.weight = (((float) ((isScoreChart) ? entryStat.badVotes : entryStat.goodVotes) / totalStats) * 100) * ((float) totalStats / maxStatEntries);
            // Each bar keeps its review id, so a chart row can be matched back to its review.
            entryStat.key = entry.getReviewId();
            chartStats.add(entryStat);
        }

        // Sorted by descending weight, so the largest bar comes first.
        Collections.sort(chartStats, new Comparator<ChartEntry>() {
            public int compare(ChartEntry entry1, ChartEntry entry2)
            {
                return Float.compare(entry2.weight, entry1.weight);
            }
        });

        return chartStats;
    }

    /**
     * Returns the saved gender, or "" if none has been saved.
     */
    public static String getGender(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString(c.getString(R.string.key_gender), "");
    }

    /**
     * Builds a new map keyed by review id, leaving statMap untouched. Ids absent from statMap get a
     * new ChartEntry with default counts. For premium users, an id repeated in entries adds its
     * statMap counts once per repetition. Otherwise the counts are set to a fixed 5 and 5, not
     * added.
     */
    public static HashMap<String, ChartEntry> buildFoodMap(Context context, ArrayList<MedicationReview> entries, HashMap<String, ChartEntry> statMap) {
        HashMap<String, ChartEntry> entryStatsMap = new HashMap<>();

        for (MedicationReview entry : entries) {
            ChartEntry entryStats = entryStatsMap.get(entry.getReviewId());
            ChartEntry statEntry = statMap.get(entry.getReviewId());

            // A repeated review id reuses the ChartEntry from its first occurrence, which is why
            // premium counts add up once per repetition.
            if (entryStats == null) {
                entryStats = new ChartEntry();
            }

            if (statEntry != null) {
                if (isPremium(context)) {
                    entryStats.goodVotes += statEntry.goodVotes;
                    entryStats.badVotes += statEntry.badVotes;
                } else {
                    entryStats.goodVotes = 5;
                    entryStats.badVotes = 5;
                }
            }

            // Stored even when statMap has no entry for the id, so every review id in entries is a
            // key in the result.
            entryStatsMap.put(entry.getReviewId(), entryStats);
        }

        return entryStatsMap;
    }

    /**
     * Formats with at most 1, 2 or 3 decimals for format 1, 2 or 3, and dropped trailing zeros;
     * any other value rounds to a whole number. DecimalFormat rounds half-even, so 2.5 with format
     * 0 gives "2". The separator is always '.', whatever the locale.
     */
    public static String formatDecimal(double number, int format, boolean showSign) {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        DecimalFormat decimalFormat;
        switch (format) {
            case 1:
                decimalFormat = new DecimalFormat("#.#");
                break;
            case 2:
                decimalFormat = new DecimalFormat("#.##");
                break;
            case 3:
                decimalFormat = new DecimalFormat("#.###");
                break;
            default:
                decimalFormat = new DecimalFormat("#");
                break;
        }
        decimalFormat.setDecimalFormatSymbols(dfs);

        if (showSign) {
            // Only values above zero get a "+": 1.25 with format 1 gives "+1.2" (half-even), zero
            // gives "0", and negatives keep the formatter's "-".
            return ((number > 0) ? "+" : "") + decimalFormat.format(number);
        } else {
            return decimalFormat.format(number);
        }
    }

    /**
     * Returns a lowercase two-letter country code, taken from the SIM first and then, on non-CDMA
     * phones, from the network. When neither is available, it returns a text label or an exception
     * class name instead. Callers can only tell that case apart by the returned string.
     */
    public static String getCountryCode(Context context) {
        String attemptedCodeValue;
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = telMgr.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // check if Sim country code looks usable.
                return simCountry.toLowerCase(Locale.US);
            } else if (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = telMgr.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available.
                    return networkCountry.toLowerCase(Locale.US);
                } else {
                    attemptedCodeValue = "non-CDMA fail";
                }
            } else {
                attemptedCodeValue = "network & sim both fail";
            }
        } catch (Exception e) {
            // Any exception, including a null TelephonyManager, is turned into its class name as
            // the return value instead of being rethrown.
            attemptedCodeValue = e.getClass().getCanonicalName();
        }
        return attemptedCodeValue;
    }

    /**
     * Returns the installed package's version name, or "0.0" when the lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "0.0";

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * The answer comes only from the PremiumManager singleton; the context is not read.
     */
    public static boolean isPremium(Context c) {
        return PremiumManager.getInstance().isPremium();
    }

    /**
     * True when the year, month and day match, whatever the time of day. Each field is read in
     * that DateTime's own time zone.
     */
    public static boolean isSameDate(DateTime dateOne, DateTime dateTwo) {
        return (dateOne.getYear() == dateTwo.getYear() &&
                dateOne.getMonthOfYear() == dateTwo.getMonthOfYear() &&
                dateOne.getDayOfMonth() == dateTwo.getDayOfMonth());
    }

    /**
     * Returns each distinct name once, in the order first seen. Names are compared
     * case-sensitively, unlike filterByName, so "Tea" and "tea" both appear.
     */
    public static ArrayList<String> getDistinctNames(ArrayList<MedicationReview> entries) {
        ArrayList<String> result = new ArrayList<>();

        for (MedicationReview entry : entries) {
            if (!result.contains(entry.getName())) {
                result.add(entry.getName());
            }
        }

        return result;
    }

    /**
     * Wraps each direct child of the snapshot in a MedicationReview, in the snapshot's iteration
     * order.
     */
    public static ArrayList<MedicationReview> toEntryList(DataSnapshot snapshot) {
        ArrayList<MedicationReview> result = new ArrayList<>();
        for (DataSnapshot child : snapshot.getChildren()) {
            result.add(new MedicationReview(child));
        }
        return result;
    }

    /**
     * Keeps the entries whose name equals the given one, ignoring case. A null name argument
     * matches nothing, while an entry with a null name throws NullPointerException.
     */
    public static ArrayList<MedicationReview> filterByName(ArrayList<MedicationReview> entryList, String name) {
        ArrayList<MedicationReview> result = new ArrayList<>();
        for (MedicationReview entry : entryList) {
            if (entry.getName().equalsIgnoreCase(name)) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Same case-insensitive match as filterByName, but on the category. A null category argument
     * matches nothing, and an entry with a null category throws.
     */
    public static ArrayList<MedicationReview> filterByCategory(ArrayList<MedicationReview> entryList, String category) {
        ArrayList<MedicationReview> result = new ArrayList<>();
        for (MedicationReview entry : entryList) {
            if (entry.getCategory().equalsIgnoreCase(category)) {
                result.add(entry);
            }
        }
        return result;
    }
}

/*
 * Stand-in for the rating prompt library's manager (ratingprompt.manager), outside code that no
 * registry serves. It counts launches in preferences and shows a dialog asking for a star rating:
 * a rating at or above the threshold opens the store listing (onYes), a lower one an e-mail to the
 * given address (onNo); dismissing it calls onCancel.
 */
package ratingprompt.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import ratingprompt.callback.RatingPromptListener;

public class RatingPromptManager {
    private static final String PREFS = "ratingprompt";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_PROMPTED = "prompted";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final int DEFAULT_THRESHOLD = 4;

    private static final RatingPromptManager instance = new RatingPromptManager();

    public static RatingPromptManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The time of the first launch seen, recorded on first use. */
    private static long firstLaunch(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_FIRST_LAUNCH)) {
            prefs.edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).apply();
        }
        return prefs.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
    }

    public void onAppLaunched(Context context) {
        firstLaunch(context);
        prefs(context).edit().putInt(KEY_LAUNCH_TIMES, getLaunchTimes(context) + 1).apply();
    }

    public int getLaunchTimes(Context context) {
        return prefs(context).getInt(KEY_LAUNCH_TIMES, 0);
    }

    /**
     * Shows the prompt once the install is at least {@code days} days old or the launch count has
     * reached {@code launches}. Unless {@code repeat}, it is shown only once ever.
     */
    public void showRatingPromptIfDue(Activity activity, long days, int launches, boolean repeat,
                                      RatingPromptListener listener) {
        SharedPreferences prefs = prefs(activity);
        if (!repeat && prefs.getBoolean(KEY_PROMPTED, false)) return;
        long installDays = (System.currentTimeMillis() - firstLaunch(activity)) / DAY_MS;
        if (installDays >= days || getLaunchTimes(activity) >= launches) {
            prefs.edit().putBoolean(KEY_PROMPTED, true).apply();
            showRatingPrompt(activity, DEFAULT_THRESHOLD, null, listener);
        }
    }

    /** Asks for a star rating; {@code email} (may be null) receives the feedback of a low one. */
    public void showRatingPrompt(final Activity activity, final int threshold, final String email,
                                 final RatingPromptListener listener) {
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        // in a frame, the bar takes its own width and shows its five stars whole
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("How do you like this app?")
                .setView(frame)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ratingBar.getRating() >= threshold) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                            listener.onYes();
                        } else {
                            if (email != null) {
                                activity.startActivity(new Intent(Intent.ACTION_SENDTO,
                                        Uri.parse("mailto:" + email)));
                            }
                            listener.onNo();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}

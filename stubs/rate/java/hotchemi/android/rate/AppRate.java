/*
 * Replacement for the rating-prompt library, which no registry serves. monitor() records the first
 * launch date and counts launches in SharedPreferences; the rating dialog shows only once the app
 * has been installed and launched long enough, and again after "later" only once the reminder
 * interval has passed. "Rate" opens the app's store page; "rate" and "no" stop the prompt for good.
 */
package hotchemi.android.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

public class AppRate {
    public static final String PREFS_NAME = "app_rate";
    public static final String KEY_INSTALL_DATE = "install_date";
    public static final String KEY_LAUNCH_TIMES = "launch_times";
    public static final String KEY_REMIND_DATE = "remind_date";
    public static final String KEY_AGREE_SHOW = "agree_show";

    private static AppRate instance;

    private SharedPreferences prefs;
    private int installDays = 10;
    private int launchTimes = 10;
    private int remindInterval = 1;
    private boolean debug;
    private OnClickButtonListener listener;

    /**
     * Keeps one instance, whose settings stay, reading the preferences of the given context's
     * application.
     */
    public static AppRate with(Context context) {
        if (instance == null) {
            instance = new AppRate();
        }
        instance.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return instance;
    }

    public AppRate setInstallDays(int installDays) {
        this.installDays = installDays;
        return this;
    }

    public AppRate setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public AppRate setRemindInterval(int remindInterval) {
        this.remindInterval = remindInterval;
        return this;
    }

    public AppRate setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AppRate setOnClickButtonListener(OnClickButtonListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Called at each launch: stores the first launch date once and counts the launch.
     */
    public void monitor() {
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    private boolean shouldShowRateDialog() {
        long now = System.currentTimeMillis();
        return prefs.getBoolean(KEY_AGREE_SHOW, true)
                && prefs.getInt(KEY_LAUNCH_TIMES, 0) >= launchTimes
                && now >= prefs.getLong(KEY_INSTALL_DATE, now) + TimeUnit.DAYS.toMillis(installDays)
                && (!prefs.contains(KEY_REMIND_DATE)
                        || now >= prefs.getLong(KEY_REMIND_DATE, now) + TimeUnit.DAYS.toMillis(remindInterval));
    }

    /**
     * Shows the rating dialog when the conditions hold (always in debug mode) and tells whether it
     * was shown.
     */
    public static boolean showRateDialogIfMeetsConditions(Activity activity) {
        AppRate rate = with(activity);
        if (!rate.debug && !rate.shouldShowRateDialog()) {
            return false;
        }
        DialogInterface.OnClickListener onClick = (dialog, which) -> rate.onClick(activity, which);
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it?")
                .setPositiveButton("Rate it now", onClick)
                .setNeutralButton("Remind me later", onClick)
                .setNegativeButton("No, thanks", onClick)
                .show();
        return true;
    }

    private void onClick(Activity activity, int which) {
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            prefs.edit().putLong(KEY_REMIND_DATE, System.currentTimeMillis()).apply();
        } else {
            prefs.edit().putBoolean(KEY_AGREE_SHOW, false).apply();
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                // No store app on this device: nothing to open.
            }
        }
        if (listener != null) {
            listener.onClickButton(which);
        }
    }
}

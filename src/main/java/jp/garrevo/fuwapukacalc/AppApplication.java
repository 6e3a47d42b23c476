/*
 * Sets up app-wide behaviour when the process starts. The static block turns on AppCompat vector
 * drawables from resources before any instance exists. onCreate configures the AppRate rating
 * prompt.
 */
package jp.garrevo.fuwapukacalc;

import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import hotchemi.android.rate.AppRate;

/**
 * Appクラス.
 */
public class AppApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // The prompt becomes eligible after 10 days and 10 launches, and MainActivity checks it on
        // back press. Button choices are only logged.
        AppRate.with(this)
                .setInstallDays(10)
                .setLaunchTimes(10)
                .setRemindInterval(5)
                .setDebug(false)
                .setOnClickButtonListener(which -> Log.d(this.getClass().getName(), Integer.toString(which)))
                .monitor();

    }

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

}

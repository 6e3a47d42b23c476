/*
 * Stand-in for the Adfurikun SDK's movie ads, which no registry serves. It plays nothing: it keeps
 * the ids added, a loaded id is prepared, and play uses the prepared ad up.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class AdfurikunSdk {
    private static boolean initialized;
    private static final Set<String> appIds = new HashSet<>();
    private static final Set<String> prepared = new HashSet<>();

    public static boolean isInitialize() {
        return initialized;
    }

    public static void initialize(Activity activity) {
        initialized = true;
    }

    public static void addAppId(String appId, AdfurikunMovieType.AdType type) {
        appIds.add(appId);
    }

    public static void startLoading() {
        prepared.addAll(appIds);
    }

    public static void startLoading(String appId) {
        if (appIds.contains(appId)) {
            prepared.add(appId);
        }
    }

    public static boolean isPrepared(String appId) {
        return prepared.contains(appId);
    }

    public static void play(String appId) {
        prepared.remove(appId);
    }
}

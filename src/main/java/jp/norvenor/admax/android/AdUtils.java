/*
 * Static helpers for the ad code: converting dp to pixels, building an XML declaration, checking
 * for a connected network, and reading two boolean opt-in flags from the app's manifest meta-data.
 */
package jp.norvenor.admax.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdUtils {
  public static int dpToPx(Context context, int dip) {
    Logger.enter();
    float density = context.getResources().getDisplayMetrics().density;
    // The product is truncated toward zero. For example, 10 dp at density 1.5 gives 15 px, and 3
    // dp at density 1.33 gives 3 px, not 4.
    return (int) (dip * density);
  }

  public static String toXmlDeclaration(String encoding) {
    Logger.enter();
    return "<?xml version=\"1.0\" encoding=\"" + encoding + "\" ?>";
  }

  public static boolean isNetworkConnected(Context context) {
    Logger.enter();
    ConnectivityManager connectivityManager = (ConnectivityManager) context.
        getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.
        getActiveNetworkInfo();
    // With no active network, the manager returns null, and this yields false instead of throwing.
    return (networkInfo != null) && networkInfo.isConnected();
  }

  public static boolean isLocationEnabled(Context context) {
    Logger.enter();
  
    boolean val = false;
    try {
      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                                  PackageManager.GET_META_DATA);
      
      if (appInfo != null) {
        // With no meta-data block, location use defaults to enabled. With a block present, a
        // missing key counts as false. If the package lookup fails, the result is false.
        if (appInfo.metaData == null) {
          val = true;
        } else {
          if (appInfo.metaData.getBoolean("jp.norvenor.admax.android.use-location", false)) {
            val = true;
          }
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
    return val;
  }

  public static boolean isAdvertisingIdEnabled(Context context) {
    Logger.enter();

    boolean val = false;
    try {
      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                                  PackageManager.GET_META_DATA);

      if (appInfo != null) {
        if (appInfo.metaData == null) {
          val = true;
        } else {
          // Unlike the location flag, this key defaults to true, so only an explicit false in
          // meta-data disables it. A failed package lookup still returns false.
          if (appInfo.metaData.getBoolean("jp.norvenor.admax.android.use-advertising-id", true)) {
            val = true;
          }
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
    return val;
  }
}

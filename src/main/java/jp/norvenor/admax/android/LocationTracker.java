/*
 * A single shared tracker that requests location updates from the GPS and network providers and
 * forwards each fix to the registered LocationCallback listeners. start() registers with the
 * LocationManager once and pushes any cached fix to listeners. onLocationChanged replaces the
 * cached fix and fans it out. Removing the final listener unregisters updates and drops the
 * manager, so the next start() passes its early-return check again.
 */
package jp.norvenor.admax.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationTracker implements LocationListener {
  private static final String tag = LocationTracker.class.getSimpleName();

  private final LocationTracker self = this;
  private LocationManager locationManager;
  private static LocationTracker instance;
  private boolean hasLocation;
  private Location lastLocation;
  private List<LocationCallback> listeners;
  
  private LocationTracker() {
    Logger.enter();
    hasLocation = false;
    lastLocation = null;
    listeners = new ArrayList<>();
  }
    
  public static Double getLatitude(Location location) {
    Logger.enter();
    return location.getLatitude();
  }
  
  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static LocationTracker getInstance() {
    Logger.enter();
    if (instance == null) {
      instance  = new LocationTracker();
    }
    return instance;
  }
  
  public static Double getLongitude(Location location) {
    Logger.enter();
    return location.getLongitude();
  }
  
  public static Long getTime(Location location) {
    Logger.enter();
    return location.getTime();
  }
  
  public void start(Context context) {
    Logger.enter();
    // A non-null manager means start() already ran, so a repeat call only replays the cached fix,
    // and only while hasLocation holds.
    if (locationManager != null) {
      if (hasLocation && !listeners.isEmpty() && lastLocation != null) {
        Iterator<LocationCallback> it = listeners.iterator();
        while (it.hasNext()) {
          it.next().onLocation(lastLocation);
        }
      }
      return;
    }
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    
    try {
      // GPS is tried first, with updates at most every 30 s and a 0 m minimum distance. The
      // network provider is requested only if lastLocation is still null. For example, if GPS is
      // enabled and has a cached fix, the network provider is never registered.
      if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && lastLocation == null) {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, this);
        lastLocation= locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      }
    } catch (SecurityException e) {
      Logger.error("SystemServiceError :: ", e);
    }
        
    try {
      if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && lastLocation == null) {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 0, this);
        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      }
    } catch (SecurityException e) {
      Logger.error("SystemServiceError :: ", e);
    }
    
    // A cached fix from either provider is pushed to listeners at once instead of waiting for the
    // first update.
    if (lastLocation != null) {
      hasLocation = true;
      if (!listeners.isEmpty()) {
        Iterator<LocationCallback> it = listeners.iterator();
        while (it.hasNext()) {
          it.next().onLocation(lastLocation);
        }
      }
    }
  }
  
  public void addListener(LocationCallback callback) {
    Logger.enter();
    listeners.add(callback);
  }
  
  public void removeListener(LocationCallback callback) {
    Logger.enter();
    listeners.remove(callback);
    // Nulling the manager after removeUpdates is what lets a later start() fetch the system
    // service again instead of only replaying.
    if (listeners.isEmpty() && locationManager != null) {
      locationManager.removeUpdates(this);
      locationManager = null;
    }
  }
  
  @Override
  public void onLocationChanged(Location location) {
    Logger.enter();
    lastLocation = location;
    hasLocation = true;
    if (!listeners.isEmpty()) {
      Iterator<LocationCallback> it = listeners.iterator();
      while (it.hasNext()) {
        it.next().onLocation(lastLocation);
      }
    }
  }

  @Override
  public void onProviderDisabled(String provider) {
    Logger.enter();
    // Disabling any provider clears hasLocation, so repeated start() calls stop replaying the
    // cached fix until onLocationChanged sets it again.
    hasLocation = false;
  }
  
  @Override
  public void onProviderEnabled(String provider) {
    Logger.enter();
  }
  
  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    Logger.enter();
  }
}

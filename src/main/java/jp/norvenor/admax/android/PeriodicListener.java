package jp.norvenor.admax.android;

/**
 * Called on the main thread when a refresh is due, with the times value of the last response.
 */
public interface PeriodicListener {

  void onTimesUpdated(int times);
}

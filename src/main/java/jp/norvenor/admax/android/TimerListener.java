package jp.norvenor.admax.android;

/**
 * Called on the main thread when a retry is due.
 */
public interface TimerListener {

  void resetTimes();
}

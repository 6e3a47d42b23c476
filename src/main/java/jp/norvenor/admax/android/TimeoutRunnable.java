package jp.norvenor.admax.android;

/**
 * Posted by TimeoutTask to the main thread: tells its listener that the retry is due.
 */
public class TimeoutRunnable implements Runnable {
  private final TimeoutTask task;

  public TimeoutRunnable(TimeoutTask task) {
    Logger.enter();
    this.task = task;
  }

  @Override
  public void run() {
    Logger.enter();
    if (task.listener != null) {
      task.listener.resetTimes();
    }
  }
}

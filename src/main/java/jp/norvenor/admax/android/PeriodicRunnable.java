package jp.norvenor.admax.android;

/**
 * Posted by PeriodicTask to the main thread: hands the task's times to its listener.
 */
public class PeriodicRunnable implements Runnable {
  private final PeriodicTask task;

  public PeriodicRunnable(PeriodicTask task) {
    Logger.enter();
    this.task = task;
  }

  @Override
  public void run() {
    Logger.enter();
    if (task.listener != null) {
      task.listener.onTimesUpdated(task.times);
    }
  }
}

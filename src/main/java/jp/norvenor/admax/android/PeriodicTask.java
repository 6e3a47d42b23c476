/*
 * A TimerTask that, on each tick, posts a PeriodicRunnable wrapping itself to the Handler created
 * in its constructor. This moves the tick's work off the Timer thread.
 */
package jp.norvenor.admax.android;

import android.os.Handler;

import java.util.TimerTask;

public class PeriodicTask extends TimerTask {
  private static final String tag = PeriodicTask.class.getSimpleName();

  final PeriodicTask self = this;
  PeriodicListener listener;
  private Handler handler;
  int times;
  
  public PeriodicTask(int times) {
    Logger.enter();
    // new Handler() binds to the constructing thread's Looper, so the task must be created on a
    // thread that has one.
    handler = new Handler();
    this.times = times;
  }
  
  public void setListener(PeriodicListener listener) {
    Logger.enter();
    this.listener = listener;
  }
  
  @Override
  public void run()  {
    Logger.enter();
    handler.post(new PeriodicRunnable(self));
  }
}

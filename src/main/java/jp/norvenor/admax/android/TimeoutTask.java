/*
 * A TimerTask that, when it fires, posts a TimeoutRunnable wrapping itself to a Handler, moving
 * the timeout's work off the Timer thread.
 */
package jp.norvenor.admax.android;

import android.os.Handler;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask {
  private static final String tag = TimeoutTask.class.getSimpleName();

  final TimeoutTask self = this;
  TimerListener listener;
  private Handler handler;
  
  public TimeoutTask() {
    Logger.enter();
    // The Handler binds to the Looper of the thread running this constructor, so construct the
    // task on such a thread.
    handler = new Handler();
  }
  
  public void setListener(TimerListener listener) {
    Logger.enter();
    this.listener = listener;
  }
  
  @Override
  public void run()  {
    Logger.enter();
    handler.post(new TimeoutRunnable(self));
  }
}

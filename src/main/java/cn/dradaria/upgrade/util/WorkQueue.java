/*
 * Runs tasks one at a time, in posting order, on a single background HandlerThread created along
 * with the singleton on the first getInstance call.
 */
package cn.dradaria.upgrade.util;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkQueue {
  private Handler mHandler;
  private HandlerThread mThread;

  private static volatile WorkQueue sInstance;
  private static final String TAG = "WorkQueue";

  private WorkQueue() {
    mThread = new HandlerThread(TAG);
    mThread.start();
    mHandler = new Handler(mThread.getLooper());
  }

  /**
   * Double-checked locking on a volatile field.
   */
  public static WorkQueue getInstance() {
    if (sInstance == null) {
      synchronized (WorkQueue.class) {
        if (sInstance == null) {
          sInstance = new WorkQueue();
        }
      }
    }
    return sInstance;
  }

  public void add(Runnable task) {
    mHandler.post(task);
  }

  /**
   * Stops the looper; the instance remains, so tasks added later are not run.
   */
  public void quit() {
    mThread.quit();
  }
}

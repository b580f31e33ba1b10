package us.drabevan.screen.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import us.drabevan.screen.Singleton;

/**
 * Schedule a countdown until a time in the future, with callbacks on intervals along the way.
 */
public abstract class CountDownTimerPrecise {
  private static final int MSG = 1;

  private final long mMillisInFuture;
  private final long mCountdownInterval;
  private long mStopTimeInFuture;
  private long mNextTime;
  private boolean mCancelled = false;

  /**
   * Callbacks run on the looper of the thread that constructs the timer.
   */
  private final TickHandler mHandler = new TickHandler(this);

  /**
   * @param millisInFuture    - The number of milliseconds in the future from the call to
   *                          {@link #start()} until the countdown is done and {@link #onFinish()}
   *                          is called.
   * @param countdownInterval - The interval along the way to receive {@link #onTick(long)}
   *                          callbacks.
   */
  public CountDownTimerPrecise(long millisInFuture, long countdownInterval) {
    mMillisInFuture = millisInFuture;
    mCountdownInterval = countdownInterval;
  }

  /**
   * Cancel the countdown.
   */
  public final synchronized void cancel() {
    mCancelled = true;
    mHandler.removeMessages(MSG);
  }

  /**
   * Callback fired when the time is up.
   */
  public abstract void onFinish();

  /**
   * Callback fired on regular interval.
   *
   * @param millisUntilFinished - The amount of time until finished.
   */
  public abstract void onTick(long millisUntilFinished);

  /**
   * Start the countdown.
   */
  public final synchronized CountDownTimerPrecise start() {
    // Calling start again clears a previous cancel and restarts timing from now.
    mCancelled = false;
    // A zero or negative duration calls onFinish synchronously, with no tick.
    if (mMillisInFuture <= 0) {
      onFinish();
      return this;
    }
    mNextTime = SystemClock.uptimeMillis();
    mStopTimeInFuture = mNextTime + mMillisInFuture;

    // The first message is due immediately, so the first onTick comes right after start.
    mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG), mNextTime);
    return this;
  }

  public static class TickHandler extends Handler {
    private final CountDownTimerPrecise mTimer;

    private TickHandler(CountDownTimerPrecise timer) {
      super(Looper.myLooper());
      mTimer = timer;
    }

    @Override
    public void handleMessage(Message msg) {
      if (mTimer == null) {
        Singleton.getInstance().setRecording(false);
        return;
      }
      synchronized (mTimer) {
        // This catches a message that was already being dispatched when cancel removed the pending
        // ones.
        if (mTimer.mCancelled) {
          return;
        }

        final long millisLeft = mTimer.mStopTimeInFuture - SystemClock.uptimeMillis();

        if (millisLeft <= 0) {
          mTimer.onFinish();
        } else {
          mTimer.onTick(millisLeft);

          // take into account user's onTick taking time to execute
          final long lastTickStart = SystemClock.uptimeMillis();

          // add to next time the countdown interval
          do {
            // Ticks stay aligned to the start time instead of drifting by onTick's run time.
            // Example: with a 1000 ms interval, an onTick at 0 that returns at 2500 moves
            // mNextTime through 1000, 2000 and 3000. The missed ticks are skipped and the next one
            // fires at 3000.
            mTimer.mNextTime += mTimer.mCountdownInterval;
            // check if you're not fall behind again
          } while (lastTickStart > mTimer.mNextTime);

          if (mTimer.mNextTime < mTimer.mStopTimeInFuture) {
            sendMessageAtTime(obtainMessage(MSG), mTimer.mNextTime);
          } else {
            // The last message is due exactly at the stop time, where millisLeft <= 0 and onFinish
            // runs.
            sendMessageAtTime(obtainMessage(MSG), mTimer.mStopTimeInFuture);
          }
        }
      }
    }
  }
}

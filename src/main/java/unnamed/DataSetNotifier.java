/*
 * Runnable that calls notifyDataSetChanged on the held ScreenAdapter and logs any Throwable, so
 * run never throws.
 */
package unnamed;

public class DataSetNotifier implements Runnable {

  public final ScreenAdapter adapter;

  public DataSetNotifier(ScreenAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void run() {
    try {
      adapter.notifyDataSetChanged();
    } catch (Throwable e) {
      adapter.getMainActivity();
      ScreenRecorderHelper.logError("ursdebug", e);
    }
  }
}

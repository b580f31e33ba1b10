/*
 * One-method callback that receives a Message for the UI thread.
 */
package us.drabevan.screen;

import android.os.Message;

public interface UiThreadCallback {
    void publishToUiThread(Message msg);

}

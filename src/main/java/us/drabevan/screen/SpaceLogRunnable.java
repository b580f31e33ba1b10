/*
 * Background report built when the user cancels the low-space dialog. It lowers the thread
 * priority and fills a JSON object with the SDK level, the selected storage (0 reported as
 * internal, anything else as sd), the 100 limit and the four space figures. It then passes the
 * JSON to sendToWatchOwl. A failure while filling the JSON is logged, and whatever was already
 * added is still sent.
 */
package us.drabevan.screen;

import android.os.Build;
import android.os.Process;

import org.json.JSONObject;

import unnamed.ScreenRecorderHelper;

public class SpaceLogRunnable implements Runnable {

    final LogSpaceRunnable owner;

    public SpaceLogRunnable(LogSpaceRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        JSONObject json = new JSONObject();
        try {
            json.put("SDK", Build.VERSION.SDK_INT);
            json.put("selected_storage", owner.owner.owner.selectedStorage.equals("0") ? "internal" : "sd");
            json.put("limit", 100);
            json.put("space_total_external", String.valueOf(owner.owner.totalExternal[0]));
            json.put("space_available_external", String.valueOf(owner.owner.availableExternal[0]));
            json.put("space_total_sd", String.valueOf(owner.owner.totalSd[0]));
            json.put("space_available_sd", String.valueOf(owner.owner.availableSd[0]));
        } catch (Throwable th) {
            ScreenRecorderHelper.logError("ursdebug", th);
        }
        ScreenRecorderHelper.sendToWatchOwl(owner.owner.owner.activity, "Not enough free space", "", 2, json.toString());
    }
}

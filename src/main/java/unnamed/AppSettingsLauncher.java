package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import us.drabevan.screen.helpers.DialogHelper;

public class AppSettingsLauncher implements Runnable {
    public String action;
    public Activity activity;

    public AppSettingsLauncher(Activity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        // Targets this app's own package. For example, package us.drabevan.screen gives data
        // package:us.drabevan.screen.
        Intent intent = new Intent(this.action, Uri.parse(new StringBuilder("package:").append(activity.getPackageName()).toString()));
        // Starts only if some activity handles the intent. Otherwise nothing happens.
        if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
            try {
                // The result returns with the same request code as DialogHelper's settings screens.
                activity.startActivityForResult(intent, DialogHelper.REQUEST_CODE_DEVELOPER_OPTION);
            } catch (Exception exc) {
                ScreenRecorderHelper.logError("ursdebug", exc);
            }
        }
    }

    public AppSettingsLauncher() {}
}

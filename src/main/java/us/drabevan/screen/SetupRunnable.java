/*
 * Posted after premium state is set: it rebuilds the options menu, then requests write-storage and
 * record-audio permissions with an empty completion action.
 */
package us.drabevan.screen;

public class SetupRunnable implements Runnable {

    private final MainActivity activity;

    public SetupRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.invalidateOptionsMenu();
        activity.requestAppPermission(new String[]{BasePermissionActivity.PERMISSION_WRITE_EXTERNAL_STORAGE, BasePermissionActivity.PERMISSION_RECORD_AUDIO}, false, () -> { });
    }
}

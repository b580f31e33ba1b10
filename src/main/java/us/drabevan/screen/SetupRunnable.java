package us.drabevan.screen;

/**
 * Runs on the UI thread after the premium state is set.
 */
public class SetupRunnable implements Runnable {

    private final MainActivity activity;

    public SetupRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setupBuyButtons();
        activity.requestStoragePermissions();
    }
}

package us.drabevan.screen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import host.Device;

/**
 * Test support: starts the app the way its launcher does and runs the main looper while the app's
 * background threads work. Tests that start the app run with AppTestRunner.
 */
public final class AppRun {

    /**
     * The controller of the activity that launch() or start() opened last.
     */
    public static ActivityController<? extends Activity> controller;

    private AppRun() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores what finishing the first-run wizard stores, so that the launcher opens the main screen.
     */
    public static void wizardFinished() {
        Application app = app();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_key_start_wizard), true)
                .putBoolean(app.getString(R.string.settings_key_start_need_wizard), false)
                .commit();
    }

    /**
     * Starts the manifest's launcher activity, and the activity it hands over to, as Android does:
     * one that finishes in onCreate is destroyed without being shown.
     */
    public static Activity launch() {
        startProviders();
        Device.install();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = null;
        for (int i = 0; i < 5 && intent != null; i++) {
            activity = start(intent).get();
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            intent = activity.isFinishing() && next != null ? next : null;
        }
        return activity;
    }

    /**
     * The main screen as a user who finished the wizard sees it, after its list has loaded.
     */
    public static MainActivity launchMain() {
        wizardFinished();
        MainActivity activity = (MainActivity) launch();
        waitUntil("the list is shown", () -> activity.getMScreenAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(type, intent).create();
            if (controller.get().isFinishing()) {
                return controller.destroy();
            }
            return controller.start().postCreate(null).resume().visible();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs what is due on the main looper.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, letting the app's background threads work, until the condition holds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting until " + what);
    }

    /**
     * Android creates the manifest's content providers as the app's process starts; Robolectric
     * creates them only when their authority is first asked for.
     */
    private static void startProviders() {
        try {
            PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}

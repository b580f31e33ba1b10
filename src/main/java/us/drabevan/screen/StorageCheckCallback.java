/*
 * Preferences callback used by prepareStartRecording to decide whether enough space is free before
 * recording. Figures are megabytes (bytes divided by 1024 * 1024) kept in one-element arrays, so
 * SpaceDialogRunnable and SpaceLogRunnable can read them later. Android 10 and later use only the
 * FreeSpace figure. Earlier versions measure external storage with StatFs and File.getFreeSpace,
 * plus the app's external files path when it is valid. The result, whether the figure exceeds 100,
 * is posted to the UI thread as a SpaceDialogRunnable.
 */
package us.drabevan.screen;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.helpers.FreeSpace;
import us.drabevan.screen.helpers.PreferenceHelper;

public class StorageCheckCallback extends PostExecuteListener {

    final MainActivity activity;

    final String selectedStorage;

    final boolean withAudio;

    public StorageCheckCallback(MainActivity activity, String selectedStorage, boolean withAudio) {
        this.activity = activity;
        this.selectedStorage = selectedStorage;
        this.withAudio = withAudio;
    }

    @Override
    public void onGetRecordingPreferences(RecordingPreferences preferences) {
        if (preferences == null) {
            ScreenRecorderHelper.logWarning(activity, "MainActivity.prepareStartRecording preferences is null", true);
            return;
        }
        long[] availableExternal = new long[]{0};
        long[] totalExternal = new long[]{0};
        long[] availableSd = new long[]{0};
        long[] totalSd = new long[]{0};
        // Starting value kept when nothing replaces it: before Android 10, with non-default
        // storage and an invalid app path, 1000000000 stays and counts as sufficient.
        long[] actuallyAvailable = new long[]{1000000000L};
        if (ScreenRecorderHelper.isAndroid10OrLater()) {
            actuallyAvailable[0] = (ScreenRecorderHelper.isAndroid10OrLater() ? FreeSpace.getFreeSpaceBytes()
                    : new File(Environment.getExternalStorageDirectory().getAbsolutePath()).getFreeSpace()) / (1024 * 1024);
        } else {
            // If StatFs throws, the total stays Long.MAX_VALUE, which becomes 8796093022207 after
            // the megabyte division.
            long total = Long.MAX_VALUE;
            try {
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // Capacity is block size times block count: 4096 bytes × 15,000,000 blocks is
                // 61,440,000,000 bytes, which gives 58593 after the megabyte division.
                total = statFs.getBlockSizeLong() * statFs.getBlockCountLong();
            } catch (Throwable th) {
                ScreenRecorderHelper.logError("ursdebug", th);
            }
            totalExternal[0] = total / (1024 * 1024);
            String debugMessage = "checkAvailableSpace Available External: " + totalExternal[0];

            availableExternal[0] = new File(
                    Environment.getExternalStorageDirectory().getPath()).getFreeSpace() / (1024 * 1024);

            debugMessage = "checkAvailableSpace Free External: " + availableExternal[0];


            if (ScreenRecorderHelper.isStoragePathValid(activity)) {
                debugMessage = "checkAvailableSpace SD path: " + ScreenRecorderHelper.getAppExternalFilesPath(activity);
                long sdTotal = Long.MAX_VALUE;
                try {
                    StatFs sdStatFs = new StatFs(ScreenRecorderHelper.getAppExternalFilesPath(activity));
                    sdTotal = sdStatFs.getBlockSizeLong() * sdStatFs.getBlockCountLong();
                } catch (Throwable th) {
                    ScreenRecorderHelper.logError("ursdebug", th);
                }
                availableSd[0] = sdTotal / (1024 * 1024);
                debugMessage = "checkAvailableSpace Available SD: " + availableSd[0];
                totalSd[0] = new File(ScreenRecorderHelper.getAppExternalFilesPath(activity)).getFreeSpace() / (1024 * 1024);
                debugMessage = "checkAvailableSpace Free SD: " + totalSd[0];
            }
            // Default storage uses external free space. Other storage uses the free space measured
            // at the app's external files path when that path is valid; otherwise the starting
            // value stays.
            if (selectedStorage.equals(PreferenceHelper.getInstance(activity).getDefaultStorage())) {
                actuallyAvailable[0] = availableExternal[0];
            } else if (ScreenRecorderHelper.isStoragePathValid(activity)) {
                actuallyAvailable[0] = totalSd[0];
            }
        }
        // Strictly greater: exactly 100 counts as insufficient, while 101 passes.
        boolean[] sufficient = new boolean[]{
                actuallyAvailable[0] > 100
        };
        activity.runOnUiThread(new SpaceDialogRunnable(this, sufficient, availableExternal, totalExternal, availableSd, totalSd));
    }

}

/*
 * Reports free and total storage space in bytes or MiB (1024 × 1024 bytes). On API 29 and above,
 * free space is measured on the data directory through StatFs available blocks. Below that, it is
 * measured on the external storage root with File.getFreeSpace. Total space is read from the
 * external storage root in both branches.
 */
package us.drabevan.screen.helpers;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FreeSpace {

    /**
     * Private so the class is used only through its static methods.
     */
    private FreeSpace() {
    }

    private static long checkAvailableSpaceBytesOnExternal() {
        File externalStorageDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        return externalStorageDirectory.getFreeSpace();
    }

    private static long checkAvailableSpaceOnExternal() {
        File externalStorageDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

        long bytesAvailable = externalStorageDirectory.getFreeSpace();
        // Long division truncates to whole MiB. For example, 1,610,612,735 bytes gives 1535, not
        // 1535.99.
        return bytesAvailable / 1024 / 1024;
    }

    public static double checkAvailableSpaceOnExternalDouble() {
        File externalStorageDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

        double bytesAvailable = externalStorageDirectory.getFreeSpace();
        // Double division keeps the fraction. For example, 1,610,612,736 bytes gives exactly
        // 1536.0.
        return (bytesAvailable / 1024.0 / 1024.0);
    }

    /**
     * Returns true when free space is below minOffset. getFreeSpace reports MiB, so minOffset is
     * in MiB: 300.0 free against 500 gives true.
     */
    public static boolean checkMinAvailableSpace(final double minOffset) {
        return (getFreeSpace() < minOffset);
    }

    private static long getFreeInternalMemory() {
        File path = Environment.getDataDirectory();
        return getFreeMemory(path);
    }


    public static long getFreeMemory(File file) {
        return getFreeMemory(file.getAbsolutePath());
    }

    /**
     * Multiplies the blocks available to apps by the block size. For example, 393,216 blocks ×
     * 4096 bytes gives 1,610,612,736 bytes.
     */
    public static long getFreeMemory(String path) {
        StatFs stat = new StatFs(path);
        long availableBlocks = stat.getAvailableBlocksLong();
        return stat.getBlockSizeLong() * availableBlocks;
    }

    public static double getFreeSpace() {
        double freeSpaceMb;
        // Below API 29 the value comes from the truncating long path, so only whole MiB are
        // returned there.
        if (SdkHelper.isGreaterOrEquals29) {
            freeSpaceMb = getFreeInternalMemory() / 1024.0 / 1024.0;
        } else {
            freeSpaceMb = checkAvailableSpaceOnExternal();
        }
        return freeSpaceMb;
    }

    public static long getFreeSpaceBytes() {
        long freeSpace;
        if (SdkHelper.isGreaterOrEquals29) {
            freeSpace = getFreeInternalMemory();
        } else {
            freeSpace = checkAvailableSpaceBytesOnExternal();
        }
        return freeSpace;
    }

    public static double getTotalSpace() {
        double totalSpace;

        // Both branches read the external storage root: one as block count × block size, the other
        // through getTotalBytes.
        if (SdkHelper.isGreaterOrEquals29) {
            totalSpace = totalMemory() / 1024.0 / 1024.0;
        } else {
            totalSpace = getTotalSpaceOnPhone();
        }

        return totalSpace;
    }

    private static double getTotalSpaceOnPhone() {

        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

        double totalSpace = statFs.getTotalBytes() / 1024.0 / 1024.0;

        return totalSpace;
    }

    private static long totalMemory() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }
}

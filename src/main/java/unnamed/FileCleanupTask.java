/*
 * Runnable that recursively deletes one file or directory and logs any Throwable, so run never
 * throws.
 */
package unnamed;

import java.io.File;

import us.drabevan.screen.WatermarkAdapter;

public class FileCleanupTask implements Runnable {
  public final File file;
  public final WatermarkAdapter owner;

  public FileCleanupTask(WatermarkAdapter owner, File file) {
    this.owner = owner;
    this.file = file;
  }

  @Override
  public void run() {
    try {
      ScreenRecorderHelper.deleteRecursively(file);
    } catch (Throwable e) {
      ScreenRecorderHelper.logError("ursdebug", e);
    }

  }
}

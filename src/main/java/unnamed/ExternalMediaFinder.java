/*
 * Resolves a relative path against the first external media directory the Context reports, trying
 * that directory and then each ancestor in turn. The result is the joined path string, or null
 * when no media directory exists or no level holds the path.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class ExternalMediaFinder {
  public File[] externalMediaDirs;

  public ExternalMediaFinder(Context context) {
    externalMediaDirs = context.getExternalMediaDirs();
  }

  public String findInMediaDirs(String relativePath) {
    if (externalMediaDirs != null && externalMediaDirs.length > 0) {
      return findInDirTree(externalMediaDirs[0], relativePath);
    }
    return null;
  }

  // Walks up from topDir until a directory containing pathFile is found
  public final String findInDirTree(File topDir, String pathFile) {
    if (topDir != null) {
      File findFile = new File(topDir + File.separator + pathFile);
      if (findFile.exists()) {
        return topDir.getPath() + File.separator + pathFile;
      } else {
        // Recursion ends at the filesystem root, where getParentFile returns null.
        return findInDirTree(topDir.getParentFile(), pathFile);
      }
    }
    return null;
  }
}

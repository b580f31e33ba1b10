/*
 * Item backed by a local File: path, existence, rename and delete all act on that File. setFile
 * and a successful rename are the only places that replace it, and delete also removes the item's
 * PNG thumbnail.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class LocalFileItem extends BaseItem {
  public File file;

  @Override
  public boolean rename(String name, Context context) {
    // Context, name and file must all be non-null, otherwise rename returns false.
    if (context != null && name != null && file != null) {
      String displayName = getDisplayName();
      String baseName = ScreenRecorderHelper.removeExtension(displayName);
      // The new path comes from replacing the base name in the file name, so the extension is
      // kept. For example, /x/clip.mp4 renamed to demo becomes /x/demo.mp4.
      String fileName = file.getName();
      // Only the first match of the base name is replaced. If there is no match, the target is the
      // current file, so the exists check below rejects it.
      int index = fileName.indexOf(baseName);
      String replaceFileName = index >= 0
          ? fileName.substring(0, index) + name + fileName.substring(index + baseName.length())
          : fileName;
      File newFile = new File(file.getParentFile(), replaceFileName);

      // An existing target is never overwritten; the rename fails instead.
      if (newFile.exists()) {
        return false;
      }

      if (file.renameTo(newFile)) {
        file = newFile;

        if (this.file != null) {
          this.name = newFile.getName();
        }

        // The stored name ends as the argument itself, without an extension, whereas setFile
        // stores the full file name.
        this.name = name;
        return true;
      }
    }

    return false;
  }

  @Override
  public String getPath() {
    return file != null ? file.getAbsolutePath() : "";
  }

  @Override
  public boolean exists() {
    return file != null && file.exists();
  }

  public void setFile(File file) {
    this.file = file;
    if (this.file != null) {
      name = file.getName();
    }
  }

  @Override
  public boolean delete(Context context) {
    // deleted is set before any check, so it is true even when there was no file to delete.
    deleted = true;
    if (file != null && file.exists()) {
      boolean isDeleted = file.delete();


      // getName still works after the delete, since a File is only a path. The thumbnail's delete
      // result does not affect the return value.
      String thumbnailFileName = file.getName();
      File thumbnailFile = ScreenRecorderHelper.getThumbnailFile(thumbnailFileName, context, "png");
      if (thumbnailFile != null && thumbnailFile.exists()) {
        thumbnailFile.delete();
      }

      return isDeleted;
    }
    return false;
  }
}

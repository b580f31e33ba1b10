/*
 * Represents a recorded video backed by a plain java.io.File, with every operation acting on the
 * single mFile field. setFile keeps the inherited title equal to the file name. Deleting also
 * removes a matching PNG thumbnail that FileUtils finds by that name. Renaming builds the new name
 * in the same parent directory and, on success, swaps in the new File and title.
 */
package us.drabevan.screen.models;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.File;

import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.utils.FileUtils;

public class RecordVideo extends RecordVideoBase {
    private File mFile;

    @Override
    public boolean isValid() {
        return mFile != null && mFile.exists();
    }

    @Override
    public boolean deleteFile(Context context) {
        // The record is flagged deleted before any check, so it stays flagged even when the file
        // is missing and false is returned.
        setDeleted(true);
        if (mFile != null && mFile.exists()) {
            boolean res = mFile.delete();
            // The thumbnail is looked up by the video's file name, and its deletion result is
            // ignored, so the return value reflects only the video file.
            File pngThumbnailFile = FileUtils.getThumbnailFile(mFile.getName(), context, "png");
            if (pngThumbnailFile != null && pngThumbnailFile.exists())
                pngThumbnailFile.delete();
            return res;
        }
        return false;
    }

    @Override
    public ParcelFileDescriptor getFD(Context context) {
        ParcelFileDescriptor fileDescriptor = null;
        if(mFile!=null && mFile.exists()) {
            try {
                // A failure to open is logged and null is returned, the same result as when no
                // file exists.
                fileDescriptor = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_WRITE);
            } catch (Exception ex) {
                Helper.logEx(ex);
            }
        }
        return fileDescriptor;
    }

    @Override
    public String getPath() {
        if (mFile != null)
            return mFile.getAbsolutePath();
        else
            return "";
    }

    @Override
    public boolean renameFile(String newFileName, Context context) {
        if (context == null || newFileName == null || getFile() == null)
            return false;

        // The title loses its extension before the search, so for a title and file name of
        // "rec_1.mp4" and a new name "clip" the target becomes "clip.mp4" in the same folder.
        String oldFileTitle = FileUtils.stripExtension(getTitle());
        // Every occurrence of the old title without its extension in the file name is replaced
        // by the new name.
        String newFilePath = new File(mFile.getParentFile(), mFile.getName().replace(oldFileTitle, newFileName)).getAbsolutePath();
        File newFile = new File(newFilePath);
        // An existing target is never overwritten; the rename is refused instead.
        if (newFile.exists())
            return false;

        boolean success = getFile().renameTo(newFile);
        if (success) {
            setFile(newFile);
            setTitle(newFile.getName());
            return true;
        }
        return false;

    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        // A null file leaves the previous title in place rather than clearing it.
        mFile = file;
        if (mFile != null)
            setTitle(mFile.getName());
    }
}

/*
 * Contract for one recorded video. It covers the video's path, title, modification time,
 * thumbnail, width and height, duration, document-tree flag and an int set through setMore. It
 * also formats duration and resolution text for a Locale and renames the file using a Context.
 */
package us.drabevan.screen.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Locale;

public interface IRecordVideo {

    public String getPath();

    public String getTitle();

    /**
     * The IRecordVideo return type lets implementations support chained calls.
     */
    public IRecordVideo setTitle(String Title);

    long getDateModified();

    void setDateModified(long time);

    public Bitmap getThumbnail();

    public void setThumbnail(Bitmap bitmap);

    public String getVideoDuration(Locale locale, String namanamung);

    public String getVideoResolution(Locale locale, String namanamung);

    public boolean isValid();

    public int getWidth();

    public void setWidth(int width);

    public int getHeight();

    public void setHeight(int height);

    public boolean isDocumentTree();

    public void setDocumentTree(boolean isDocumentTree);

    public long getDuration();

    public void setDuration(long duration);

    public int getMore();

    public void setMore(int i);

    public void setLocale();

    public boolean renameFile(String newName, Context context);
}

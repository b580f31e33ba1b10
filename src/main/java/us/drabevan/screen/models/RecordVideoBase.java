/*
 * Holds the metadata shared by both record kinds: title, duration, dimensions, size, modification
 * date, thumbnail and status flags. Subclasses supply deletion, descriptor access, path lookup and
 * renaming. Some accessor pairs read and write the same field, such as getHeight and
 * getVideoHeight, setWidth and setVideoWidth, and setDuration and setVideoLengthMillis, so either
 * name reaches the same value. The format helpers turn stored numbers into display strings using
 * patterns the caller supplies.
 */
package us.drabevan.screen.models;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import us.drabevan.screen.interfaces.IFileDescriptor;
import us.drabevan.screen.interfaces.IRecordVideo;

public abstract class RecordVideoBase implements IRecordVideo, IFileDescriptor {

    private String mTitle;
    private long videoLengthMillis;
    private int videoHeight;
    private long mDateModified;
    private int mMore;
    private int mVideoWidth;
    private long mVideoSize;

    private File mThumbnailFile;

    private boolean deleted = false;
    private boolean temporary = false;
    private boolean isSelected = false;
    /**
     * When set, RecordVideo10 deletes and renames through DocumentsContract instead of plain
     * resolver calls, and the record no longer counts as internal storage.
     */
    private boolean isDocumentTree = false;
    private Bitmap bmpThumbnail;

    public abstract boolean deleteFile(Context context);

    public long getDateModified() {
        return mDateModified;
    }

    public long getDuration() {
        return videoLengthMillis;
    }

    @Override
    public int getHeight() {
        return videoHeight;
    }

    public int getMore() {
        return mMore;
    }

    public Bitmap getThumbnail() {
        return bmpThumbnail;
    }

    public File getThumbnailFile() {
        return mThumbnailFile;
    }

    /**
     * Never returns null, so callers such as renameFile can strip the extension without a null
     * check.
     */
    public String getTitle() { return mTitle == null ? "" : mTitle; }

    /**
     * The pattern receives whole minutes and the leftover seconds; for 125000 ms these are 2 and
     * 125 - 120 = 5, so "%02d:%02d" gives "02:05".
     */
    public String getVideoDuration(Locale locale, String patternForFormat) {
        return String.format(locale, patternForFormat,
                TimeUnit.MILLISECONDS.toMinutes(videoLengthMillis),
                TimeUnit.MILLISECONDS.toSeconds(videoLengthMillis)-TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videoLengthMillis)));

    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public long getVideoLengthMillis() {
        return videoLengthMillis;
    }

    @Override
    public String getVideoResolution(Locale locale, String patternForFormat) {
        // Width is passed before height, so the pattern's first placeholder is the width.
        return String.format(locale, patternForFormat, mVideoWidth, videoHeight);
    }

    public long getVideoSize() {
        return mVideoSize;
    }

    public String getVideoSizeAsFormatString(String pattern) {
        // A zero size yields an empty string rather than a formatted "0".
        if(mVideoSize == 0) return "";
        // Converts bytes to megabytes rounded to two decimals: 1,500,000 bytes times 100 over
        // 1,048,576 gives 143.05, which rounds to 143 and becomes 1.43.
        double size = Math.round(mVideoSize * 100 / 1024.0 / 1024.0) / 100.0;
        return new DecimalFormat(pattern).format(size);
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getWidth() {
        return mVideoWidth;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDocumentTree() {return isDocumentTree;}

    /**
     * Counts as internal storage only when the record is neither temporary nor in a document tree.
     */
    public boolean isInInternalStorage() { return !temporary && !isDocumentTree;}

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setDateModified(long value) {
        mDateModified = value;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDocumentTree(boolean documentTree) {
        isDocumentTree = documentTree;
    }

    public void setDuration(long videoLengthMillis) {
        this.videoLengthMillis = videoLengthMillis;
    }

    public void setHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    @Override
    public void setLocale() { }

    public void setMore(int value) {
        mMore = value;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public void setThumbnail(Bitmap bmpThumbnail) {
        this.bmpThumbnail = bmpThumbnail;
    }

    public void setThumbnailFile(File thumbnailFile) {
        mThumbnailFile = thumbnailFile;
    }

    /**
     * Returns this so calls can be chained.
     */
    public IRecordVideo setTitle(String title) {
        mTitle = title;
        return this;
    }


    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoLengthMillis(long videoLengthMillis) {
        this.videoLengthMillis = videoLengthMillis;
    }

    public void setVideoSize(long videoSize) {
        mVideoSize = videoSize;
    }

    public void setVideoWidth(int videoWidth) {
        mVideoWidth = videoWidth;
    }

    @Override
    public void setWidth(int videoWidth) {
        mVideoWidth = videoWidth;
    }
}

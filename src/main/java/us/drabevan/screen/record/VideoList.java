/*
 * Holds one entry of a video list: either a recording file with its thumbnail and display
 * metadata, or an ad placeholder marked by a non-null NativeAd or LocalNativeAd.
 * LoadDurationAsyncTask reads the file and ad fields and writes back the thumbnail, length,
 * resolution, dimensions and deleted flag. The object itself does no work beyond deriving its ad
 * checks from those fields.
 */
package us.drabevan.screen.record;

import androidx.annotation.Nullable;

import com.appodeal.ads.NativeAd;

import java.io.File;

import us.drabevan.screen.LocalNativeAd;

public class VideoList {
    private File mFile, mThumbnailFile;
    /**
     * Stored and returned exactly as given, with no logic attached here.
     */
    private int mMore;
    /**
     * LoadDurationAsyncTask fills length from a locale-aware format resource and resolution as
     * width x height; size is only stored here.
     */
    private String mVideoLength, mVideoSize, mVideoResolution;
    private NativeAd mAppodealAd;
    private LocalNativeAd mNativeExt;
    /**
     * deleted becomes true once LoadDurationAsyncTask removes the backing file because no
     * thumbnail could be made; both flags start false.
     */
    private boolean temporary, deleted = false;
    /**
     * Raw duration in milliseconds, kept next to the formatted string; width and height stay 0
     * when the metadata cannot be parsed.
     */
    private long videoLengthMillis;
    private int videoWidth;
    private int videoHeight;

    /**
     * @return more
     */
    public int getMore() {
        return mMore;
    }

    /**
     * @param tel more
     */
    public void setMore(int tel) {
        this.mMore = tel;
    }

    /**
     * @return video length
     */
    public String getVideoLength() {
        return mVideoLength;
    }

    /**
     * @param videoLength video length
     */
    public void setVideoLength(String videoLength) {
        this.mVideoLength = videoLength;
    }

    /**
     * @return video size
     */
    public String getVideoSize() {
        return mVideoSize;
    }

    /**
     * @param mVideoSize video size
     */
    public void setVideoSize(String mVideoSize) {
        this.mVideoSize = mVideoSize;
    }

    /**
     * @return thumbnail file
     */
    public File getThumbnailFile() {
        return mThumbnailFile;
    }

    /**
     * @param mThumbnailFile thumbnail file
     */
    public void setThumbnailFile(File mThumbnailFile) {
        this.mThumbnailFile = mThumbnailFile;
    }

    /**
     * @return nativeAd
     */
    @Nullable
    public NativeAd getAppodealAd() {
        return mAppodealAd;
    }

    /**
     * @param nativeAd nativeAd
     */
    public void setAppodealAd(NativeAd nativeAd) {
        this.mAppodealAd = nativeAd;
    }

    @Nullable
    public LocalNativeAd getLocalAd() {
        return mNativeExt;
    }

    public void setNativeAdExt(LocalNativeAd nativeAd) {
        this.mNativeExt = nativeAd;
    }

    /**
     * @return video resolution
     */
    public String getVideoResolution() {
        return mVideoResolution;
    }

    /**
     * @param videoResolution video resolution
     */
    public void setVideoResolution(String videoResolution) {
        this.mVideoResolution = videoResolution;
    }

    /**
     * @return file
     */
    public File getFile() {
        return mFile;
    }

    /**
     * @param file video file
     */
    public void setFile(File file) {
        this.mFile = file;
    }

    /**
     * @return deleted
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * @param deleted deleted
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    /**
     * Ad state comes from the stored ad object rather than from a flag, so setting the ad to null
     * makes the entry a non-ad.
     */
    public boolean isAd() {
        return getAppodealAd() != null;
    }

    public boolean isLocalAd() {
        return getLocalAd() != null;
    }

    /**
     * True for either ad kind; LoadDurationAsyncTask skips entries where this holds.
     */
    public boolean isAnyAd() {
        return isAd() || isLocalAd();
    }

    public long getVideoLengthMillis() {
        return videoLengthMillis;
    }

    public void setVideoLengthMillis(long videoLengthMillis) {
        this.videoLengthMillis = videoLengthMillis;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
}

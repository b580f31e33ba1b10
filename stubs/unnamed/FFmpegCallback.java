// Stand-in for the FFmpeg command library's callback (progress and result of FFmpegCmd.exec).
package unnamed;

public interface FFmpegCallback {
    void onSuccess();

    void onFailure();

    /**
     * From 0 to 1: the part of the duration given to FFmpegCmd.exec done so far.
     */
    void onProgress(float progress);
}

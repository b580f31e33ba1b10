/*
 * Public mutable fields describing a listed video's deletion, size, thumbnail and length.
 */
package us.drabevan.screen;

import java.io.File;

public class VideoListStatus {
    public boolean deleted;
    public int videoHeight;
    public int videoWidth;
    public File thumbFile;
    public String mVideoResolution;
    public String mVideoLength;
    public long videoLengthMillis;
}

/*
 * Pairs a recorded video with its list status; the constructor sets both public fields.
 */
package us.drabevan.screen;

import us.drabevan.screen.models.RecordVideo;

public class VideoListMessage {
    public VideoListMessage(RecordVideo recordVideo, VideoListStatus status){
        this.recordVideo = recordVideo;
        this.videoListStatus = status;
    }
    public RecordVideo recordVideo;
    public VideoListStatus videoListStatus;
}

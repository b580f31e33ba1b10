package us.drabevan.screen.repository;

import android.content.Context;

import unnamed.fq;
import unnamed.zc;

import us.drabevan.screen.models.RecordVideo;
import us.drabevan.screen.models.RecordVideo10;
import us.drabevan.screen.models.RecordVideoBase;

/**
 * Each method returns Object and takes a trailing continuation argument whose result type is given
 * by its bound.
 */
public interface RepositoryService {

    Object getVideos(
            Context context,
            zc<? super fq<? extends RecordVideoBase>> continuation);

    /**
     * Two loadVideo overloads; which one runs depends on the static type of the video argument,
     * RecordVideo10 or RecordVideo.
     */
    Object loadVideo(
            Context context,
            boolean reload,
            RecordVideo10 video,
            zc<? super RecordVideoBase> continuation);

    Object loadVideo(
            Context context,
            boolean reload,
            RecordVideo video,
            zc<? super RecordVideoBase> continuation);

    Object loadThumbnail(
            Context context,
            RecordVideo10 video,
            zc<? super RecordVideoBase> continuation);
}

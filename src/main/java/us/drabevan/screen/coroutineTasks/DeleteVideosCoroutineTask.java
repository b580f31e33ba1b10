/*
 * Deletes each given video in turn and collects those the platform refused with a recoverable
 * security exception, together with the intent sender the user must confirm, so the caller can
 * request access. Other security exceptions are dropped and the loop continues with the next
 * video.
 */
package us.drabevan.screen.coroutineTasks;

import android.app.RecoverableSecurityException;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import unnamed.UiTaskListener;

import us.drabevan.screen.helpers.SdkHelper;
import us.drabevan.screen.helpers.VideoWithRecoverableSecurity;
import us.drabevan.screen.models.RecordVideo10;
import us.drabevan.screen.models.RecordVideoBase;

public class DeleteVideosCoroutineTask implements UiTaskListener<ArrayList<VideoWithRecoverableSecurity>> {

    private final Context context;
    private final List<RecordVideoBase> videoList;
    /**
     * Created once per task, so repeated calls of onDoingJob keep adding to the same list.
     */
    private final ArrayList<VideoWithRecoverableSecurity> videoListNeedAccess;

    public DeleteVideosCoroutineTask(Context context, List<? extends RecordVideoBase> videoList) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(videoList, "videoList");
        this.context = context;
        this.videoList = (List<RecordVideoBase>) videoList;
        this.videoListNeedAccess = new ArrayList<>();
    }

    @Override
    public void onPreExecuteOnUI() {
    }

    @Override
    public ArrayList<VideoWithRecoverableSecurity> onDoingJob() {
        for (RecordVideoBase v : videoList) {

            try {
                v.deleteFile(context);
            } catch (SecurityException e) {
                // Only a RecoverableSecurityException on API 29 or later for a RecordVideo10 is
                // recorded; every other case leaves the video undeleted and unreported.
                if (SdkHelper.isGreaterOrEquals29 && e instanceof RecoverableSecurityException
                        && v instanceof RecordVideo10) {

                    // Pairs the video with the delete action and the intent sender taken from the
                    // exception's user action.
                    videoListNeedAccess.add(new VideoWithRecoverableSecurity((RecordVideo10) v,
                            VideoWithRecoverableSecurity.ACTION_DELETE,
                            ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender()));
                }
            }

        }
        return videoListNeedAccess;
    }

    @Override
    public void onPostExecuteOnUI(ArrayList<VideoWithRecoverableSecurity> result) {
        Intrinsics.checkNotNullParameter(result, "result");
    }

}

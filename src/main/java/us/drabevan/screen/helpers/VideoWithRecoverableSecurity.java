/*
 * Pairs a RecordVideo10 with an action code and the IntentSender used to request access to it, and
 * answers which of the two action codes was given.
 */
package us.drabevan.screen.helpers;

import android.content.IntentSender;

import us.drabevan.screen.models.RecordVideo10;

public class VideoWithRecoverableSecurity {
    /**
     * needDelete and needRemove compare action with these fields' current values: 1 for delete, 0
     * for rename.
     */
    public static int ACTION_DELETE = 1;
    public static int ACTION_RENAME = 0;
    private int action;
    IntentSender requestAccessIntentSender;

    private RecordVideo10 recordVideo;

    public VideoWithRecoverableSecurity(RecordVideo10 recordVideo, int action, IntentSender requestAccessIntentSender){
        this.recordVideo = recordVideo;
        this.action = action;
        this.requestAccessIntentSender = requestAccessIntentSender;
    }

    public int getAction() {
        return action;
    }

    public RecordVideo10 getRecordVideo() {
        return recordVideo;
    }

    public IntentSender getRequestAccessIntentSender() {
        return requestAccessIntentSender;
    }

    public boolean needDelete(){
        return action == ACTION_DELETE;
    }

    /**
     * Returns true when action equals ACTION_RENAME.
     */
    public boolean needRemove(){
        return action == ACTION_RENAME;
    }
}

/*
 * Turns app events into broadcasts limited to this app's package. Most methods pass a fixed action
 * name to sendBroadcast; error text and new-video details go out on their own intents as extras.
 * Each intent carries the extra IS_MESSAGE_EVENT set to true.
 */
package us.drabevan.screen.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class RaiseMessage {

    public static void fileRemovedDialog(Context context) {
        sendBroadcast(context, "FILE_REMOVED");
    }

    public static void fileWithTheSameNameExistDialog(Context context) {
        sendBroadcast(context, "FILE_WITH_THE_SAME_NAME_EXIST");
    }

    public static void hideProgressDialog(Context context) {
        sendBroadcast(context, "HIDE_PROGRESS");
    }

    public static void hideWaitDialog(Context context) {
        sendBroadcast(context, "HIDE_PLEASE_WAIT_DIALOG");
    }

    public static void moveTaskToBack(Context context) {
        sendBroadcast(context, "MOVE_TASK_TO_BACK");
    }

    public static void needAudioPermission(Context context) {
        sendBroadcast(context, "NEED_AUDIO_PERMISSION");
    }

    public static void newVideoCreated(Context context, Uri videoUri) {
        // Only one of path or URI is given; the other extra is sent as null.
        newVideoCreated(context, null, videoUri);
    }

    public static void newVideoCreated(Context context, String recordVideoPath) {
        newVideoCreated(context, recordVideoPath, null);
    }

    private static void newVideoCreated(Context context, String recordVideoPath, Uri recordVideoUri) {
        Helper.logI("updateMessage NEW_VIDEO_CREATED");
        sendNewVideoCreated(context, recordVideoPath, recordVideoUri);
    }

    public static void recordingWasStopped(Context context) {
        sendBroadcast(context, "RECORDING_WAS_STOPPED");
    }

    public static void recreateActivity(Context context) {
        sendBroadcast(context, "RECREATE_ACTIVITY");
    }

    /**
     * setPackage limits delivery to receivers in this app's own package, and the message string
     * becomes the intent action, so receivers must filter on these exact names.
     */
    public static void sendBroadcast(Context context, String message) {
        Intent updateIntent = new Intent();
        updateIntent.setPackage(context.getPackageName());
        updateIntent.setAction(message);
        updateIntent.putExtra("IS_MESSAGE_EVENT", true);
        context.sendBroadcast(updateIntent);
    }

    /**
     * Despite its name, this sends the ERROR_MESSAGE action, exactly like sendErrorMessage.
     */
    public static void sendBroadcastMessage(Context context, String message) {
        sendErrorMessage(context, message);
    }

    /**
     * The action and the extra key share the name ERROR_MESSAGE; the text travels in that extra.
     */
    public static void sendErrorMessage(Context context, String message) {
        Intent updateIntent = new Intent();
        updateIntent.setPackage(context.getPackageName());
        updateIntent.setAction("ERROR_MESSAGE");
        updateIntent.putExtra("IS_MESSAGE_EVENT", true);
        updateIntent.putExtra("ERROR_MESSAGE", message);
        context.sendBroadcast(updateIntent);
    }

    public static void sendNewVideoCreated(Context context, String recordVideoPath,
                                           Uri recordVideoUri) {
        // A null URI stays null rather than becoming the text "null".
        String uri = recordVideoUri != null ? recordVideoUri.toString() : null;

        Intent updateIntent = new Intent();
        updateIntent.setPackage(context.getPackageName());
        updateIntent.setAction("NEW_VIDEO_CREATED");
        updateIntent.putExtra("IS_MESSAGE_EVENT", true);
        updateIntent.putExtra("VIDEO_URI", uri);
        updateIntent.putExtra("VIDEO_PATH", recordVideoPath);
        context.sendBroadcast(updateIntent);
    }

    public static void showPleaseWaitDialog(Context context) {
        sendBroadcast(context, "SHOW_PLEASE_WAIT_DIALOG");
    }

    public static void showProgressDialog(Context context) {
        sendBroadcast(context, "SHOW_PROGRESS");
    }

    public static void unableToRecordDialog(Context context) {
        sendBroadcast(context, "UNABLE_TO_RECORD");
    }
}

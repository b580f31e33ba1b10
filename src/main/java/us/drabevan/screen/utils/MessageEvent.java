/*
 * Event object that carries an action string and, optionally, a video URI or file path. The static
 * constants supply the action values. The setters return the same instance, so an event can be
 * built in one chain, e.g. MessageEvent.create(NEW_VIDEO_CREATED).setVideo(uri).
 */
package us.drabevan.screen.utils;

import android.net.Uri;

public class MessageEvent {

    public static final String IS_MESSAGE_EVENT = "IS_MESSAGE_EVENT";

    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";

    public static final String RECORDING_WAS_STOPPED = "RECORDING_WAS_STOPPED";

    public static final String UNABLE_TO_RECORD = "UNABLE_TO_RECORD";

    public static final String VIDEO_URI = "VIDEO_URI";
    public static final String VIDEO_PATH = "VIDEO_PATH";

    public static final String MOVE_TASK_TO_BACK = "MOVE_TASK_TO_BACK";

    public static final String NEED_AUDIO_PERMISSION = "NEED_AUDIO_PERMISSION";

    public static final String NEW_VIDEO_CREATED = "NEW_VIDEO_CREATED";
    /**
     * These two values ("SHOW_PROGRESS", "HIDE_PROGRESS") differ from their constant names, so
     * comparisons must use the constants rather than the literal names.
     */
    public static final String SHOW_PROGRESS_DIALOG = "SHOW_PROGRESS";
    public static final String HIDE_PROGRESS_DIALOG = "HIDE_PROGRESS";
    public static final String SHOW_PLEASE_WAIT_DIALOG = "SHOW_PLEASE_WAIT_DIALOG";
    public static final String HIDE_PLEASE_WAIT_DIALOG = "HIDE_PLEASE_WAIT_DIALOG";

    public static final String FILE_REMOVED = "FILE_REMOVED";

    public static final String CLOSE_APP = "CLOSE_APP";

    public static final String CUSTOM_WATERMARK_CHANGED = "CUSTOM_WATERMARK_CHANGED";

    public static final String RECREATE_ACTIVITY = "RECREATE_ACTIVITY";

    public static final String UPDATE_VIDEO_ARRAY_ADAPTER_WITH_AD = "UPDATE_VIDEO_ARRAY_ADAPTER_WITH_AD";

    public static final String FILE_WITH_THE_SAME_NAME_EXIST = "FILE_WITH_THE_SAME_NAME_EXIST";

    /**
     * Holds the action string. setMessage overwrites the one given to the constructor or to
     * create.
     */
    public String message;

    public String videoPath;

    public Uri videoUri;

    public MessageEvent() {
    }

    public MessageEvent(String message) {
        this.message = message;
    }

    public static MessageEvent create(String action) {
        return new MessageEvent(action);
    }

    public MessageEvent setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageEvent setVideo(Uri uri) {
        this.videoUri = uri;
        return this;
    }

    /**
     * Each overload sets only its own field, so one event can hold both a URI and a path. A bare
     * setVideo(null) does not compile because it is ambiguous; cast null to Uri or String.
     */
    public MessageEvent setVideo(String path) {
        this.videoPath = path;
        return this;
    }

}

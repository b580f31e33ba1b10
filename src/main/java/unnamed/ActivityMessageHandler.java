/*
 * Forwards a handler message to the main activity's video adapter, updating one video's progress
 * from the ProgressMessage it carries.
 */
package unnamed;

import android.os.Message;

import us.drabevan.screen.MainActivity;

public class ActivityMessageHandler implements ActivityMessageCallback.MessageCallback {
    public final MainActivity activity;

    public ActivityMessageHandler(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other object type in obj makes this cast throw ClassCastException.
        ProgressMessage message = (ProgressMessage)msg.obj;
        activity.videoAdapter.updateVideo(message.video, message.progress, false);
    }
}

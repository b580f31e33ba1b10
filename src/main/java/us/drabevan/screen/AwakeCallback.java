package us.drabevan.screen;

public class AwakeCallback extends PostExecuteListener {

    final DialogsRunnable owner;

    public AwakeCallback(DialogsRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onPostExecute(int which) {
        // NEVERMIND_SHOW_TOUCHES stops this dialog from coming back. The chain then restarts with audio set to
        // true.
        if (which == 0) {
            Singleton.getInstance().addFlag(Flags.NEVERMIND_SHOW_TOUCHES);
            owner.owner.activity.showDialoguesBeforeRecording(true);
        } else if (1 == which) {
            owner.owner.activity.setRecordButtonStatus(true);
            owner.owner.activity.showNotification();
        }
    }
}

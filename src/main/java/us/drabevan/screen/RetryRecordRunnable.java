/*
 * OK action of the low-space dialog. It asks for write permission and, when recording with audio,
 * record-audio permission, passing itself as the follow-up so each grant reruns these checks. It
 * then stores the audio choice and restarts the pre-recording dialog chain.
 */
package us.drabevan.screen;

public class RetryRecordRunnable implements Runnable {

    final SpaceDialogRunnable owner;

    public RetryRecordRunnable(SpaceDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.owner.activity.hasWritePermission()) {
            owner.owner.activity.requestAppPermission(new String[]{BasePermissionActivity.PERMISSION_WRITE_EXTERNAL_STORAGE}, false, this::run);
            return;
        }
        if (owner.owner.withAudio && !owner.owner.activity.hasRecordAudioPermission()) {
            owner.owner.activity.requestAppPermission(new String[]{BasePermissionActivity.PERMISSION_RECORD_AUDIO}, false, this::run);
            return;
        }
        owner.owner.activity.setMWithAudio(owner.owner.withAudio);
        owner.owner.activity.showDialoguesBeforeRecording(true);
    }
}

package us.drabevan.screen;

public class RetryRecordRunnable implements Runnable {

    final SpaceDialogRunnable owner;

    public RetryRecordRunnable(SpaceDialogRunnable owner) {
        this.owner = owner;
    }

    /**
     * OK on the low-space dialog. Permissions are checked again, then the pre-recording dialogs
     * continue without a new space check.
     */
    @Override
    public void run() {
        if (!owner.owner.activity.hasStoragePermissions()) {
            owner.owner.activity.requestStoragePermissions();
            return;
        }
        if (owner.owner.withAudio && !owner.owner.activity.hasAudioPermissionGranted()) {
            owner.owner.activity.requestAudioPermission();
            return;
        }
        owner.owner.activity.recordWithAudio = owner.owner.withAudio;
        owner.owner.activity.showDialoguesBeforeRecording(true);
    }
}

/*
 * Cancel action of the pre-recording confirmation dialog; it re-enables the record button through
 * the owning chain's activity.
 */
package us.drabevan.screen;

public class CancelRunnable implements Runnable {

    final DialogsRunnable owner;

    public CancelRunnable(DialogsRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.activity.setRecordButtonStatus(true);
    }
}

// Part of the PremiumHelper stand-in: implemented by the main activity to learn when the relaunch flow is complete.
package unnamed;

public interface ActivityCallbacks {

    void onRelaunchComplete(RelaunchResult result);
}

// Part of the PremiumHelper stand-in: outcome of the relaunch flow handed to ActivityCallbacks.
package unnamed;

public enum RelaunchResult {
    /** No premium offer or ad was shown; this build has none. */
    NOTHING_SHOWN
}

// Stand-in for PremiumHelper's start-up timing: nothing is kept or reported.
package com.zipoapps.premiumhelper.performance;

public final class StartupPerformanceTracker {

    private static final StartupPerformanceTracker INSTANCE = new StartupPerformanceTracker();

    public final StartupData a_5 = new StartupData();

    public static final class a {

        public static StartupPerformanceTracker a() {
            return INSTANCE;
        }
    }

    public static final class StartupData {

        public void setPhStartTimestamp(long phStartTimestamp) {
        }
    }
}

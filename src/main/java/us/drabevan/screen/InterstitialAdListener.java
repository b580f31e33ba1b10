/*
 * Parses a count delivered as the shared-preferences result and, when it is a multiple of five,
 * shows an Appodeal interstitial and flags that on the activity.
 */
package us.drabevan.screen;

import com.appodeal.ads.Appodeal;

import us.drabevan.screen.helpers.Helper;

class InterstitialAdListener extends PostExecuteListener {
    final MainActivity mainActivity;

    InterstitialAdListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSharedPreferencesGet(Object object) {

        // Stays 0 when parsing fails (including null), and 0 % 5 == 0, so unreadable counts still
        // show the ad; e.g. "10" shows it, "7" does not.
        int qty = 0;
        try {
            qty = Integer.parseInt((String) object);
        } catch (NumberFormatException e) {
            Helper.logEx(MainActivity.TAG, e);
        }

        // show on every fifth resume
        boolean mustShowInterstitial = qty % 5 == 0;

        if (mustShowInterstitial) {
            Appodeal.show(mainActivity, Appodeal.INTERSTITIAL);
            mainActivity.mAppodealInterstitialIsShown = true;
        }
    }
}

// Part of the PremiumHelper stand-in: ads and happy moments on the next activity, and sharing the app.
package com.zipoapps.premiumhelper;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public final class a {

    /** Would show the rate dialog or an ad when the next activity opens; there is neither. */
    public static void b(AppCompatActivity activity, int delay) {
    }

    public static final class a_2 {

        /** Would show an interstitial ad when the next activity opens; there is none. */
        public static void a(Activity activity) {
        }
    }

    public static final class b {

        /** Shares a link to the app's store page. */
        public static void a(Activity activity) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + activity.getPackageName());
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}

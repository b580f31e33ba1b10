// Stand-in for PremiumHelper's contact-support helper: writes an email to the support address.
package com.zipoapps.premiumhelper.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zipoapps.premiumhelper.PremiumHelper;

public final class ContactSupport {

    /** Premium users write to the premium address. */
    public static void e(Activity activity, String email, String premiumEmail) {
        String address = PremiumHelper.a.a().h.i() ? premiumEmail : email;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        activity.startActivity(Intent.createChooser(intent, null));
    }
}

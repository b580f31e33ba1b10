// Stand-in for PremiumHelper's permission requester: asks one runtime permission through the activity-result API.
package com.zipoapps.permissions;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import unnamed.PermissionUtils;

/**
 * Create it before the activity is started (field initialiser or onCreate), set the permission
 * {@link #e} and the callbacks, then call {@link #b()}. Nothing is called when the permission is
 * granted.
 */
public class PermissionRequester {

    public final AppCompatActivity c;
    /** The permission to ask for. */
    public String e;
    /** Denied; the system lets the app ask again. */
    public Function1<? super PermissionRequester, Unit> f;
    /** The app should say why it needs the permission; asking again from there, b() asks the system. */
    public Function1<? super PermissionRequester, Unit> g;
    /** Denied for good; only the app settings can grant it now (the flag says to offer them). */
    public Function2<? super PermissionRequester, ? super Boolean, Unit> h;

    private final ActivityResultLauncher<String> launcher;
    private boolean rationaleShown;

    public PermissionRequester(AppCompatActivity activity) {
        c = activity;
        launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                this::onResult);
    }

    /** Asks for the permission, first through the rationale callback when the system advises one. */
    public void b() {
        if (PermissionUtils.hasPermission(c, e)) {
            return;
        }
        if (g != null && !rationaleShown && ActivityCompat.shouldShowRequestPermissionRationale(c, e)) {
            rationaleShown = true;
            g.invoke(this);
            return;
        }
        rationaleShown = false;
        launcher.launch(e);
    }

    private void onResult(Boolean granted) {
        if (granted) {
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(c, e)) {
            if (f != null) {
                f.invoke(this);
            }
        } else if (h != null) {
            h.invoke(this, true);
        }
    }
}

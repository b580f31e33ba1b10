/*
 * Asks for runtime permissions and counts how many of a requested list are granted, including both
 * those already held and those granted in the system dialog's answer. requestAppPermission stores
 * the callback, the required flag and the list size, then sends one request for the missing ones.
 * onRequestPermissionsResult continues the same count, which is why each call resets it to zero.
 * Any denial shows a dialog whose refusal button ends in finish() or callback.onCancel(),
 * depending on isPermissionsRequired. The static checks let code that has only a Context query the
 * write and audio permissions.
 */
package us.drabevan.screen;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.zipoapps.premiumhelper.util.PremiumHelperUtils;

import androidx.core.app.ActivityCompat;
import unnamed.PermissionUtils;

import us.drabevan.screen.interfaces.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests missing permissions together and calls callback.onGranted once every permission in the
 * list counts as granted.
 */
public class BasePermissionActivity extends BaseActivity {

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1111;

    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * Annotated as API 34 only, so lint flags uses on older releases.
     */
    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public static final String PERMISSION_FOREGROUND_SERVICE_MEDIA_PROJECTION = Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION;
    private boolean isPermissionsRequired = false;
    boolean shouldRecheckPermissions = false;

    private PermissionCallback callback;
    private int permissionsListSize = 0;

    private int grantedPermissionCount = 0;

    public boolean hasWritePermission() {
        return PermissionUtils.hasPermission(this, PERMISSION_WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasWritePermission(Context context) {
        return PermissionUtils.hasPermission(context, PERMISSION_WRITE_EXTERNAL_STORAGE);
    }

    public boolean hasRecordAudioPermission() {
        return PermissionUtils.hasPermission(this, PERMISSION_RECORD_AUDIO);
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return PermissionUtils.hasPermission(context, PERMISSION_RECORD_AUDIO);
    }

    /**
     * Worked case: three permissions with one already held give a count of 1 and a request for
     * two. Granting both brings the count to 3 and calls onGranted. When every permission is
     * already held, onGranted runs inside the loop and no request is sent. With an empty list,
     * neither happens.
     */
    public void requestAppPermission(String[] permissionsList, boolean isPermissionsRequired, PermissionCallback callback) {

        this.callback = callback;
        this.isPermissionsRequired = isPermissionsRequired;
        permissionsListSize = permissionsList.length;
        grantedPermissionCount = 0;

        List<String> missingPermissions = new ArrayList<>();
        for (String permissionName : permissionsList) {
            if (!PermissionUtils.hasPermission(this, permissionName)) {
                // Missing permissions are gathered and requested together in a single request, so
                // each entry of grantResults is the outcome of one of them.
                missingPermissions.add(permissionName);
            } else {
                grantedPermissionCount++;
                if (grantedPermissionCount == permissionsListSize) {
                    callback.onGranted();
                }
            }
        }
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // An empty grantResults while permissions were asked means the request was
            // interrupted, and it is treated as a denial.
            boolean anyDenied = grantResults.length == 0 && permissions.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    // The count continues from the already-held permissions counted in
                    // requestAppPermission, so reaching permissionsListSize means every listed
                    // permission is granted.
                    grantedPermissionCount++;
                    if (grantedPermissionCount == permissionsListSize) {
                        callback.onGranted();
                    }
                } else {
                    anyDenied = true;
                }
            }
            if (anyDenied) {
                showSettingsDialog();
            }
        }
    }

    //Shown when a permission is denied; offers to open the app settings
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showSettingsDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.permissions_dialog_title));
        alertDialogBuilder.setMessage(getString(R.string.permissions_dialog_message));
        alertDialogBuilder.setPositiveButton(getString(R.string.permissions_dialog_go_settings), this::recheckPermissionsAfterSettings);
        alertDialogBuilder.setNegativeButton(getString(R.string.permissions_dialog_no), (dialog, which) -> {
            Toast.makeText(this, getString(R.string.permissions_dialog_message), Toast.LENGTH_SHORT).show();
            if (isPermissionsRequired) {
                finish();
            } else {
                callback.onCancel();
            }
        });
        // Not cancelable, so the user must pick a button and one of the two outcomes always
        // follows.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    private void recheckPermissionsAfterSettings(DialogInterface dialog, int id) {
        // Marks that permissions should be checked again, then hands off to PremiumHelperUtils.n.
        shouldRecheckPermissions = true;
        PremiumHelperUtils.n(this);
    }
}

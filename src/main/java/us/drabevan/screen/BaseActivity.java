/*
 * Gives activities a shared path for returning from a settings screen: a RESULT_CANCELED result,
 * while mTryingToRequestCodeDeveloperOption is set, opens the system Settings screen once. Results
 * arrive either through onActivityResult, for the request code from DialogHelper, or through a
 * result launcher that is registered in onCreate and observes the activity lifecycle. Both paths
 * end in handleSettingsRequest. The public flag is shared state that callers set before launching
 * and that onStop clears.
 */
package us.drabevan.screen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.lifecycle.LifecycleOwner;

import us.drabevan.screen.activityResult.RequestIntentResultLauncher;
import us.drabevan.screen.helpers.DialogHelper;
import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.locales.LocaleAwareCompatActivity;

public abstract class BaseActivity extends LocaleAwareCompatActivity{

    private static final String TAG = "BaseActivity";
    private RequestIntentResultLauncher<Intent, ActivityResult> mRequestIntentResultLauncher;
    public boolean mTryingToRequestCodeDeveloperOption;

    /**
     * Clearing the flag before openSettings matters because the launcher's own result comes back
     * here through dispatchSettingsRequest. It then finds the flag false, so a cancelled Settings
     * screen does not reopen itself.
     */
    private void handleSettingsRequest(int resultCode) {
        if (resultCode == RESULT_CANCELED) {
            if (mTryingToRequestCodeDeveloperOption) {
                mTryingToRequestCodeDeveloperOption = false;
                openSettings();
            }
        }
    }

    public static void dispatchSettingsRequest(BaseActivity activity, int resultCode) {
        activity.handleSettingsRequest(resultCode);
    }

    private void openSettings() {
        Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
        // Resolving first avoids launching an intent that no activity can handle. The launcher is
        // only assigned in onCreate, so this must not run before it.
        if (getPackageManager().resolveActivity(settingsIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            mRequestIntentResultLauncher.request(new Intent(Settings.ACTION_SETTINGS));
        } else {
            Helper.logW("Can't start Settings.ACTION_SETTINGS");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestIntentResultLauncher = new RequestIntentResultLauncher<Intent, ActivityResult>(getActivityResultRegistry(), new StartActivityForResult()) {
            @Override
            public void handleResultRequest(ActivityResult result) {
                dispatchSettingsRequest(BaseActivity.this, result.getResultCode());
            }

            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                super.onDestroy(owner);
            }

            @Override
            public void onPause(@NonNull LifecycleOwner owner) {
                super.onPause(owner);
            }

            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                super.onResume(owner);
            }

            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                super.onStart(owner);
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                super.onStop(owner);
            }
        };
        getLifecycle().addObserver(mRequestIntentResultLauncher);

    }

    @Override
    public void onStop() {
        // Leaving the screen drops a pending request, so a later cancelled result does not open
        // Settings.
        if (mTryingToRequestCodeDeveloperOption) {
            mTryingToRequestCodeDeveloperOption = false;
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Errors from the superclass are logged rather than thrown, so the request-code check
        // below still runs.
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable t) {
            Helper.logEx(this, t);
        }
        // Results of the settings screens go through the same handler as the launcher's results.
        if (DialogHelper.REQUEST_CODE_DEVELOPER_OPTION == requestCode) {
            handleSettingsRequest(resultCode);
        }
    }
}

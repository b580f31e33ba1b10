/*
 * Handles the folder picker's result for one activity by keeping read and write access to the
 * chosen tree and saving its URI string under the additional-folder setting. The registry comes
 * from the same activity. The overridden lifecycle methods only pass through to the base class.
 */
package us.drabevan.screen.activityResult;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LifecycleOwner;

import us.drabevan.screen.R;
import us.drabevan.screen.helpers.PreferenceHelper;

public class ChooserFolderTreeForAdditionalFolder extends ChooserFolderTree {
    private final ComponentActivity mActivity;

    public ChooserFolderTreeForAdditionalFolder(ComponentActivity mActivity) {
        super(mActivity.getActivityResultRegistry());
        Intrinsics.checkNotNullParameter(mActivity, "mActivity");
        this.mActivity = mActivity;
    }

    @Override
    public void activityResultHandleTreeUri(ActivityResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // Results that arrive once the activity is finishing or destroyed are dropped, and a
        // result is handled only when the result code equals -1.
        if (!this.mActivity.isFinishing() && !this.mActivity.isDestroyed() && result.getResultCode() == -1){
            Intent intent = result.getData();
            if (intent != null) {
                Uri data = intent.getData();
                if(data != null) {
                    // Only the read and write grant bits of the result intent are kept, since
                    // takePersistableUriPermission takes just those; for example, a result with
                    // the read, write and persistable bits set yields read | write.
                    int flags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    this.mActivity.getContentResolver().takePersistableUriPermission(data, flags);
                    // Runs only after the grant above returns, so a URI is saved only once its
                    // access has been persisted, and a later pick writes the same key again.
                    PreferenceHelper.putString(this.mActivity, R.string.settings_key_additional_folder, data.toString(), true);
                }
            }
        }
    }

    @Override
    public void onDestroy(LifecycleOwner lifecycleOwner) {
        super.onDestroy(lifecycleOwner);
    }

    @Override
    public void onPause(LifecycleOwner lifecycleOwner) {
        super.onPause(lifecycleOwner);
    }

    @Override
    public void onResume(LifecycleOwner lifecycleOwner) {
        super.onResume(lifecycleOwner);
    }

    @Override
    public void onStart(LifecycleOwner lifecycleOwner) {
        super.onStart(lifecycleOwner);
    }

    @Override
    public void onStop(LifecycleOwner lifecycleOwner) {
        super.onStop(lifecycleOwner);
    }
}

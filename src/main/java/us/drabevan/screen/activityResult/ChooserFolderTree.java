/*
 * Opens the system folder-tree picker and hands its result to a subclass. As a lifecycle observer,
 * onCreate registers a launcher with the given registry under the owner's simple class name. It
 * stores the launcher in the field that showChooser later reads, so the owner's ON_CREATE must
 * reach this object before showChooser is called. The picker's ActivityResult goes through the
 * registry callback and handleTreeResult to activityResultHandleTreeUri, which subclasses
 * implement.
 */
package us.drabevan.screen.activityResult;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultRegistry;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.DefaultLifecycleObserver;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LifecycleOwner;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

public abstract class ChooserFolderTree implements IChooserFolderTree, DefaultLifecycleObserver {

    /**
     * Null until onCreate runs, and showChooser checks for that before launching.
     */
    private ActivityResultLauncher<Intent> mActivityLauncherFolderChooser;
    private final ActivityResultRegistry registry;

    public ChooserFolderTree(ActivityResultRegistry registry) {
        Intrinsics.checkNotNullParameter(registry, "registry");
        this.registry = registry;
    }

    /**
     * Static bridge called by the registry callback. It only forwards to the null-checking helper
     * below, so neither argument may be null.
     */
    public static void handleTreeResult(ChooserFolderTree tree, ActivityResult result) {
        onCreate$lambda$0(tree, result);
    }

    private static final void onCreate$lambda$0(ChooserFolderTree tree, ActivityResult result) {
        Intrinsics.checkNotNullParameter(tree, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");
        tree.activityResultHandleTreeUri(result);
    }

    public abstract void activityResultHandleTreeUri(ActivityResult result);

    @Override
    public void onCreate(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        // This overload takes the owner, so androidx removes the registration when the owner is
        // destroyed and refuses it once the owner is already STARTED.
        this.mActivityLauncherFolderChooser = this.registry.register(owner.getClass().getSimpleName(), owner, new StartActivityForResult(), result -> handleTreeResult(this, result));
    }

    @Override
    public void onDestroy(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onDestroy(lifecycleOwner);
    }

    @Override
    public void onPause(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onPause(lifecycleOwner);
    }

    @Override
    public void onResume(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onResume(lifecycleOwner);
    }

    @Override
    public void onStart(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onStart(lifecycleOwner);
    }

    @Override
    public void onStop(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onStop(lifecycleOwner);
    }

    @Override
    public void showChooser() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Asks the picker for a grant that can later be kept with takePersistableUriPermission
            // once the result arrives.
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            ActivityResultLauncher<Intent> activityLauncher = this.mActivityLauncherFolderChooser;
            if (activityLauncher != null) {
                activityLauncher.launch(intent);
            } else {
                // A call made before onCreate ends up here. The exception thrown is a
                // RuntimeException and is caught below, so the call only prints a stack trace.
                Intrinsics.throwUninitializedPropertyAccessException("mActivityLauncherFolderChooser");
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package us.drabevan.screen.activityResult;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultRegistry;

import unnamed.ActivityLauncher;
import unnamed.DefaultLifecycleObserver;
import unnamed.Intrinsics;
import unnamed.LifecycleDispatch;
import unnamed.LifecycleOwner;
import unnamed.ScreenCaptureContract;
import unnamed.TreeResultCallback;

/**
 * Opens the system folder-tree picker and hands the outcome to activityResultHandleTreeUri. It
 * must observe a lifecycle, because only onCreate creates the launcher.
 */
public abstract class ChooserFolderTree implements IChooserFolderTree, DefaultLifecycleObserver {

    private ActivityLauncher<Intent> mActivityLauncherFolderChooser;
    private final ActivityResultRegistry registry;

    public ChooserFolderTree(ActivityResultRegistry registry) {
        Intrinsics.f(registry, "registry");
        this.registry = registry;
    }

    public static void handleTreeResult(ChooserFolderTree tree, ActivityResult result) {
        onCreate$lambda$0(tree, result);
    }

    private static final void onCreate$lambda$0(ChooserFolderTree tree, ActivityResult result) {
        Intrinsics.f(tree, "this$0");
        Intrinsics.f(result, "result");
        tree.activityResultHandleTreeUri(result);
    }

    public abstract void activityResultHandleTreeUri(ActivityResult result);

    @Override
    public void onCreate(LifecycleOwner owner) {
        Intrinsics.f(owner, "owner");
        // The key is the owner's simple class name, so owners of the same class share one key in
        // this registry.
        this.mActivityLauncherFolderChooser = this.registry.register(owner.getClass().getSimpleName(), owner, new ScreenCaptureContract(), new TreeResultCallback(this, 18));
    }

    @Override
    public void onDestroy(LifecycleOwner lifecycleOwner) {
        LifecycleDispatch.dispatchDestroy(lifecycleOwner);
    }

    @Override
    public void onPause(LifecycleOwner lifecycleOwner) {
        LifecycleDispatch.dispatchPause(lifecycleOwner);
    }

    @Override
    public void onResume(LifecycleOwner lifecycleOwner) {
        LifecycleDispatch.dispatchResume(lifecycleOwner);
    }

    @Override
    public void onStart(LifecycleOwner lifecycleOwner) {
        LifecycleDispatch.dispatchStart(lifecycleOwner);
    }

    @Override
    public void onStop(LifecycleOwner lifecycleOwner) {
        LifecycleDispatch.dispatchStop(lifecycleOwner);
    }

    @Override
    public void showChooser() {
        // Exceptions are only printed, including the one raised when onCreate has not set the
        // launcher, so callers get no sign that no picker opened.
        try {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            intent.addFlags(64);
            ActivityLauncher<Intent> activityLauncher = this.mActivityLauncherFolderChooser;
            if (activityLauncher != null) {
                activityLauncher.launch(intent);
            } else {
                Intrinsics.m("mActivityLauncherFolderChooser");
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

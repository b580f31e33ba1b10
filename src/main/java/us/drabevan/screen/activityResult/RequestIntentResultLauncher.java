package us.drabevan.screen.activityResult;

import androidx.activity.result.ActivityResultRegistry;

import unnamed.ActivityLauncher;
import unnamed.ActivityResultContract;
import unnamed.Intrinsics;
import unnamed.LifecycleDispatch;
import unnamed.LifecycleOwner;
import unnamed.RequestResultCallback;

/**
 * Binds one contract to a registry. request starts it, and the output comes back through
 * handleResultRequest.
 */
public abstract class RequestIntentResultLauncher<I, O> extends RequestResultLauncher<I, O> {
    private ActivityLauncher<I> activityResultLauncher;
    private final ActivityResultRegistry activityResultRegistry;
    private final ActivityResultContract<I, O> contract;

    public RequestIntentResultLauncher(ActivityResultRegistry activityResultRegistry, ActivityResultContract<I, O> contract) {
        Intrinsics.f(activityResultRegistry, "activityResultRegistry");
        Intrinsics.f(contract, "contract");
        this.activityResultRegistry = activityResultRegistry;
        this.contract = contract;
    }

    public static void handleRequestResult(RequestIntentResultLauncher launcher, Object o) {
        onCreate$lambda$0(launcher, o);
    }

    private static final void onCreate$lambda$0(RequestIntentResultLauncher launcher, Object o) {
        Intrinsics.f(launcher, "this$0");
        launcher.handleResultRequest(o);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        Intrinsics.f(owner, "owner");
        // The base create dispatch runs before registration, so the superclass step stays first.
        super.onCreate(owner);
        // This overload takes no LifecycleOwner, so the registration is not tied to the owner's
        // lifecycle. The key is the owner's simple class name.
        this.activityResultLauncher = this.activityResultRegistry.register(owner.getClass().getSimpleName(), this.contract, new RequestResultCallback(this, 15));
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
    public void request(I i) {
        // This is null until onCreate runs, and an earlier request throws to the caller, unlike
        // showChooser, which swallows it.
        ActivityLauncher<I> activityLauncher = this.activityResultLauncher;
        if (activityLauncher != null) {
            activityLauncher.launch(i);
        } else {
            Intrinsics.m("activityResultLauncher");
            throw null;
        }
    }
}

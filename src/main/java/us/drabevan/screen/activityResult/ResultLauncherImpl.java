/*
 * Registers an ActivityResultContract for one activity and routes each result to a callback
 * function. The constructor adds the object as an observer of the activity's lifecycle. onCreate
 * then registers the launcher, and request launches it with input I. Results travel from the
 * registry through handleLauncherResult to func.
 */
package us.drabevan.screen.activityResult;

import androidx.activity.ComponentActivity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.DefaultLifecycleObserver;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LifecycleOwner;
import kotlin.Unit;

public final class ResultLauncherImpl<I, O> implements DefaultLifecycleObserver, ResultLauncherKtx<I> {
    private final ComponentActivity activity;

    private final ActivityResultContract<I, O> contract;
    private ActivityResultLauncher<I> resultLauncher;

    private final Function1<O, Unit> func;

    public ResultLauncherImpl(ComponentActivity activity, ActivityResultContract<I,O> contract, Function1<? super O, Unit> func) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(contract, "contract");
        Intrinsics.checkNotNullParameter(func, "func");
        this.activity = activity;
        this.contract = contract;
        this.func = (Function1<O, Unit>) func;
        // addObserver brings a new observer up to the lifecycle's current state. If the activity
        // is already created, onCreate runs from inside this call; if the activity is already
        // STARTED, the registration in onCreate is refused.
        activity.getLifecycle().addObserver(this);
    }

    /**
     * Static bridge from the registry callback. The output goes to func with no check, so a null
     * output from the contract reaches func as null.
     */
    public static void handleLauncherResult(ResultLauncherImpl impl, Object o) {
        onCreate$lambda$0(impl, o);
    }

    private static final void onCreate$lambda$0(ResultLauncherImpl impl, Object o) {
        Intrinsics.checkNotNullParameter(impl, "this$0");
        impl.func.invoke(o);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        // The key names the result handler, so two launchers of one activity keep their own
        // callbacks. With the activity as owner, androidx requires registering before it reaches
        // STARTED.
        this.resultLauncher = this.activity.getActivityResultRegistry().register("key" + this.func.getClass().getName(), this.activity, this.contract, o -> handleLauncherResult(this, o));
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
    public void request(I i) {
        ActivityResultLauncher<I> activityLauncher = this.resultLauncher;
        if (activityLauncher != null) {
            activityLauncher.launch(i);
        } else {
            // Reached when request runs before onCreate has registered the launcher. The exception
            // goes back to the caller.
            Intrinsics.throwUninitializedPropertyAccessException("resultLauncher");
            throw null;
        }
    }
}

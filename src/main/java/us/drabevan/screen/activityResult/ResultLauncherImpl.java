package us.drabevan.screen.activityResult;

import androidx.activity.ComponentActivity;

import unnamed.ActivityLauncher;
import unnamed.ActivityResultContract;
import unnamed.DefaultLifecycleObserver;
import unnamed.Function1;
import unnamed.Intrinsics;
import unnamed.LifecycleDispatch;
import unnamed.LifecycleOwner;
import unnamed.LauncherResultCallback;
import unnamed.Unit;

/**
 * Registers the contract on the activity's registry in onCreate and passes each result straight to
 * func.
 */
public final class ResultLauncherImpl<I, O> implements DefaultLifecycleObserver, ResultLauncherKtx<I> {
    private final ComponentActivity activity;

    private final ActivityResultContract<I, O> contract;
    private ActivityLauncher<I> resultLauncher;

    private final Function1<O, Unit> func;

    public ResultLauncherImpl(ComponentActivity activity, ActivityResultContract<I,O> contract, Function1<? super O, Unit> func1) {
        Intrinsics.f(activity, "activity");
        Intrinsics.f(contract, "contract");
        Intrinsics.f(func1, "func");
        this.activity = activity;
        this.contract = contract;
        // A func that accepts a supertype of O accepts every O, and this unchecked cast relies on
        // that.
        this.func = (Function1<O, Unit>) func1;
        activity.getLifecycle().a(this);
    }

    public static void handleLauncherResult(ResultLauncherImpl impl, Object o) {
        onCreate$lambda$0(impl, o);
    }

    private static final void onCreate$lambda$0(ResultLauncherImpl impl, Object o) {
        Intrinsics.f(impl, "this$0");
        impl.func.invoke(o);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        Intrinsics.f(owner, "owner");
        // The fixed key "key" makes every instance in one activity share one registry key. With
        // the activity as owner, androidx requires registering before it reaches STARTED.
        this.resultLauncher = this.activity.getActivityResultRegistry().register("key", this.activity, this.contract, new LauncherResultCallback(this, 12));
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
        // This is null until onCreate runs, and a request before then throws to the caller.
        ActivityLauncher<I> activityLauncher = this.resultLauncher;
        if (activityLauncher != null) {
            activityLauncher.launch(i);
        } else {
            Intrinsics.m("resultLauncher");
            throw null;
        }
    }
}

/*
 * Binds an ActivityResultContract to a lifecycle. onCreate registers a launcher with the given
 * registry, request launches it with typed input, and each result goes through handleRequestResult
 * to the subclass's handleResultRequest. Registration is done without a lifecycle owner, so this
 * class holds the launcher and releases it itself in onDestroy. request works only between
 * onCreate and onDestroy of the observed owner.
 */
package us.drabevan.screen.activityResult;

import androidx.activity.result.ActivityResultRegistry;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LifecycleOwner;

public abstract class RequestIntentResultLauncher<I, O> extends RequestResultLauncher<I, O> {
    /**
     * Set in onCreate. It stays null if the owner never reaches ON_CREATE, and both request and
     * onDestroy handle that case.
     */
    private ActivityResultLauncher<I> activityResultLauncher;
    private final ActivityResultRegistry activityResultRegistry;
    private final ActivityResultContract<I, O> contract;

    public RequestIntentResultLauncher(ActivityResultRegistry activityResultRegistry, ActivityResultContract<I, O> contract) {
        Intrinsics.checkNotNullParameter(activityResultRegistry, "activityResultRegistry");
        Intrinsics.checkNotNullParameter(contract, "contract");
        this.activityResultRegistry = activityResultRegistry;
        this.contract = contract;
    }

    /**
     * Static bridge from the registry callback. The raw Object is the contract's output and
     * reaches handleResultRequest without a type check, as O.
     */
    public static void handleRequestResult(RequestIntentResultLauncher launcher, Object o) {
        onCreate$lambda$0(launcher, o);
    }

    private static final void onCreate$lambda$0(RequestIntentResultLauncher launcher, Object o) {
        Intrinsics.checkNotNullParameter(launcher, "this$0");
        launcher.handleResultRequest(o);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        super.onCreate(owner);
        // This overload takes no LifecycleOwner, so onDestroy unregisters it. The key is the
        // owner's simple class name.
        this.activityResultLauncher = this.activityResultRegistry.register(owner.getClass().getSimpleName(), this.contract, o -> handleRequestResult(this, o));
    }

    @Override
    public void onDestroy(LifecycleOwner lifecycleOwner) {
        ActivityResultLauncher<I> activityLauncher = this.activityResultLauncher;
        // Null when onCreate never ran, in which case there is nothing to unregister.
        if (activityLauncher != null) {
            activityLauncher.unregister();
        }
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

    @Override
    public void request(I i) {
        ActivityResultLauncher<I> activityLauncher = this.activityResultLauncher;
        if (activityLauncher != null) {
            activityLauncher.launch(i);
        } else {
            // A request made before onCreate throws here instead of launching. Unlike the folder
            // chooser, nothing here catches the exception.
            Intrinsics.throwUninitializedPropertyAccessException("activityResultLauncher");
            throw null;
        }
    }
}

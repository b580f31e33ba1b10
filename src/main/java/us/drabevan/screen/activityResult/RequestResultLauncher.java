package us.drabevan.screen.activityResult;

import unnamed.DefaultLifecycleObserver;
import unnamed.LifecycleDispatch;
import unnamed.LifecycleOwner;

/**
 * Lifecycle-aware base for launchers. Subclasses implement request to start a launch and
 * handleResultRequest to receive its output of type O.
 */
public abstract class RequestResultLauncher<I, O> implements DefaultLifecycleObserver {

    public abstract void handleResultRequest(O o);

    @Override
    public void onCreate(LifecycleOwner lifecycleOwner) {
        LifecycleDispatch.dispatchCreate(lifecycleOwner);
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

    public abstract void request(I i);
}

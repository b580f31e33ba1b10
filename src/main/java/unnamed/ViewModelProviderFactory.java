/*
 * Creates a factory from an owner that is both lifecycle and view model store owner, passing along
 * its store.
 */
package unnamed;

import androidx.annotation.NonNull;

public abstract class ViewModelProviderFactory {

    @NonNull
    public static <T extends LifecycleOwner & ViewModelStoreOwner> ViewModelProviderFactory create(@NonNull final T owner) {
        return new ViewModelProviderImpl(owner, owner.getViewModelStore());
    }

}

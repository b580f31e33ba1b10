package unnamed;

/**
 * Interface for a pool of objects.
 * @param <T> The pooled type.
 */
public interface Pool<T> {

    public T acquire();

    public boolean release(T instance);
}

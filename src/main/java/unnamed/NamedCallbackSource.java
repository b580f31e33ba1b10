/*
 * Declares a source, keyed by a string, that accepts one change listener.
 */
package unnamed;

public interface NamedCallbackSource {
    void setListener(ChangeListener listener);
    String getKey();
}

/*
 * Declares an empty generic interface with type parameter D.
 */
package unnamed;

public interface DataMarker<D> {
}

/*
 * Declares no members; it only tags types, with a type parameter.
 */
package unnamed;

public interface GenericMarker<T> {
}

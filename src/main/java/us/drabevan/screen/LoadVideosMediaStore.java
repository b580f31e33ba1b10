/*
 * Declares a final class with no members; it cannot be subclassed.
 */
package us.drabevan.screen;

public final class LoadVideosMediaStore {
}

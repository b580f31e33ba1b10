/*
 * Permission callback: the grant handler is required, and cancel does nothing by default.
 */
package us.drabevan.screen.interfaces;

public interface PermissionCallback {
    void onGranted();

    default void onCancel() {
    }
}

/*
 * Three-state outcome for an operation: success, error, or still loading.
 */
package us.drabevan.screen.utils;

public enum Status {
    SUCCESS,
    ERROR,
    LOADING
}

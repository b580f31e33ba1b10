/*
 * Declares one method that takes an error message string for display.
 */
package us.drabevan.screen;

public interface ICanHandleDialogActivity {
    void showSimpleAlertDialogOk(String errorMessage);
}

/*
 * Single-method action run against a given View, so it can be written as a lambda.
 */
package us.drabevan.screen.interfaces;

import android.view.View;

public interface ViewRunnable {
    void run(View view);
}

/*
 * Single operation that launches a request with input of type I.
 */
package us.drabevan.screen.activityResult;

public interface ResultLauncherKtx<I> {
    void request(I i);
}

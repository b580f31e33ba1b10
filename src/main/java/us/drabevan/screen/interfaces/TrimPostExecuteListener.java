/*
 * Callback pair: one call before work starts, one after, reporting cancellation.
 */
package us.drabevan.screen.interfaces;

public interface TrimPostExecuteListener {
    public void onPreExecute();
    void onPostExecute(boolean isCanceled);
}

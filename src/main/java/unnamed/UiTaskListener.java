package unnamed;

/**
 * A background task in three steps: onPreExecuteOnUI and onPostExecuteOnUI run on the main
 * thread, onDoingJob off it, and its result is handed to onPostExecuteOnUI.
 */
public interface UiTaskListener<T> {
    void onPreExecuteOnUI();

    T onDoingJob();

    void onPostExecuteOnUI(T result);
}

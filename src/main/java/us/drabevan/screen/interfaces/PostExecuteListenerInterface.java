/*
 * Listener for the results of background work. Overloads of onPostExecute take a File, a boolean,
 * an int total, an Object, or nothing. Further hooks report progress, deleted indexes,
 * shared-preference reads and writes, and recording preferences. No method has a default, so
 * implementers must define all of them.
 */
package us.drabevan.screen.interfaces;

import java.io.File;
import java.util.List;

import androidx.collection.ArrayMap;

import us.drabevan.screen.RecordingPreferences;

public interface PostExecuteListenerInterface {
    public void onPostExecute(File f);
    public void onPostExecute(boolean bool);
    public void onPostExecute(int sizeTotal);
    public void onPostExecute();
    public void onBadFileDeleted(List<Integer> indexes);
    public void onProgressUpdate(Integer integers);
    public void onSharedPreferencesGet(Object result);
    public void onSharedPreferencesPut();
    public void onGetRecordingPreferences(RecordingPreferences recordingPreferences);
    public void onSharedPreferencesGetArrayMap(ArrayMap<String, Object> result);
    public void onPostExecute(Object o);
}

/*
 * Gives empty bodies to the result, progress and preference callbacks of
 * PostExecuteListenerInterface, so a listener overrides only the ones it needs. Each callback here
 * does nothing, so a result delivered to a method left unoverridden is dropped silently.
 */
package us.drabevan.screen;

import java.io.File;
import java.util.List;

import androidx.collection.ArrayMap;

import us.drabevan.screen.interfaces.PostExecuteListenerInterface;

/**
 * The onPostExecute overloads are chosen by the argument's static type at the call site. An int
 * goes to onPostExecute(int), but a Boolean object goes to onPostExecute(Object), because matching
 * by subtype is tried before unboxing.
 */
public abstract class PostExecuteAbstract implements PostExecuteListenerInterface {
    /** @noinspection RedundantMethodOverride*/
    @Override
    public void onGetRecordingPreferences(RecordingPreferences result) {
    }

    /** @noinspection RedundantMethodOverride*/
    @Override
    public void onSharedPreferencesGet(Object result) {
    }

    /** @noinspection RedundantMethodOverride*/
    @Override
    public void onPostExecute(Object result) {
    }

    /** @noinspection RedundantMethodOverride*/
    @Override
    public void onPostExecute() {
    }

    /** @noinspection RedundantMethodOverride*/
    @Override
    public void onSharedPreferencesPut() {
    }

    /** @noinspection RedundantMethodOverride*/
    @Override
    public void onBadFileDeleted(List<Integer> results) {
    }

    /** @noinspection RedundantMethodOverride*/
    @Override
    public void onSharedPreferencesGetArrayMap(ArrayMap<String, Object> result) {
    }

    /** @noinspection RedundantMethodOverride*/
    @Override
    public void onPostExecute(boolean result) {
    }

    /** @noinspection RedundantMethodOverride*/
    @Override
    public void onPostExecute(File result) {
    }

    /** @noinspection RedundantMethodOverride*/
    @Override
    public void onPostExecute(int result) {
    }

    /** @noinspection RedundantMethodOverride*/
    @Override
    public void onProgressUpdate(Integer progress) {
    }
}

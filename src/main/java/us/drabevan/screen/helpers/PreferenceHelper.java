/*
 * Reads and writes the app's default SharedPreferences and keeps one cached RecordingPreferences
 * built from them. A single lazily created instance holds defaults loaded from resources;
 * getPreferenceMapWithDefaultValues turns them into a key-to-default map, and pullAllPrefsInMap
 * lays every stored preference over a copy of that map so stored values win. The cache is built
 * either synchronously on the caller's thread or on a background thread that reports through a
 * PostExecuteListener. The typed put methods write with apply() and, when a cache exists, patch it
 * under the instance lock and optionally reInit it; resetRecordingPreferences drops the cache so
 * the next read rebuilds it.
 */
package us.drabevan.screen.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import androidx.preference.PreferenceManager;

import java.util.Map;

import androidx.collection.ArrayMap;

import us.drabevan.screen.PostExecuteListener;
import us.drabevan.screen.R;
import us.drabevan.screen.RecordingPreferences;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;
import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

public class PreferenceHelper {

    /**
     * Key-to-default map, filled on the first getPreferenceMapWithDefaultValues call and returned
     * as-is afterwards; pullAllPrefsInMap copies it before merging, so stored values never land in
     * it.
     */
    private final ArrayMap<String, Object> defaultMap = new ArrayMap<>();
    /**
     * Single instance; its defaults come from the resources of whichever Context was passed when
     * it was first created.
     */
    private static PreferenceHelper INSTANCE;
    private final String defaultBeepVolume;
    private final String defaultBitrate;
    private final Boolean defaultShowFloatingButton;
    private final Boolean defaultHideFloatingButtonWhenRecording;
    /**
     * Unlike the other defaults, this is not read from resources; the constructor fixes it to
     * Configuration.ORIENTATION_PORTRAIT.
     */
    private final int defaultCurrentOrientation;
    private final String defaultDelayMethod;
    private final int defaultIFrameInterval;
    private final String defaultFrameRate;
    private final String defaultLocale;
    private final String defaultOrientation;
    private final String defaultRecordDelay;
    private final String defaultRecordingMethod;
    private final String defaultResolution;
    private final String defaultStorage;
    private final Boolean defaultShowTouches;
    private final Boolean defaultShowWatermark;
    private final Boolean defaultStayAwake;
    /**
     * Merged preferences cache: null until first built and null again after
     * resetRecordingPreferences. The put methods and the async loader touch it while holding the
     * instance's monitor.
     */
    private RecordingPreferences mRecordingPreferences;

    //Implementation ------------------------------------------------------------------------------
    private PreferenceHelper(Context context){
        // Every default is read once here and kept in final fields, so this instance never rereads
        // the resources.
        defaultRecordDelay = context.getString(R.string.settings_default_record_delay);
        defaultDelayMethod = context.getString(R.string.settings_default_delay_method);
        defaultBeepVolume = context.getString(R.string.settings_default_beep_volume);
        defaultIFrameInterval = context.getResources().getInteger(R.integer.preference_default_i_frame_interval);
        defaultFrameRate = context.getString(R.string.settings_default_frame_rate);
        defaultBitrate = context.getString(R.string.settings_default_bitrate);
        defaultResolution = context.getString(R.string.settings_default_resolution);
        defaultStorage = context.getString(R.string.settings_default_storage);
        defaultOrientation = context.getString(R.string.settings_default_orientation);
        defaultCurrentOrientation = ORIENTATION_PORTRAIT;
        defaultRecordingMethod = context.getString(R.string.settings_default_recording_method);
        defaultStayAwake = context.getResources().getBoolean(R.bool.preference_default_stay_awake);
        defaultShowTouches = context.getResources().getBoolean(R.bool.preference_default_show_touches);
        defaultShowWatermark = context.getResources().getBoolean(R.bool.preference_default_show_watermark);
        defaultLocale = context.getString(R.string.settings_default_locale);
        defaultShowFloatingButton = context.getResources().getBoolean(R.bool.preference_default_show_floating_button);
        defaultHideFloatingButtonWhenRecording = context.getResources().getBoolean(R.bool.preference_default_hide_floating_button_when_recording);
    }
    /**
     * Reads one preference on a new background thread and hands it to
     * listener.onSharedPreferencesGet; a Throwable thrown while starting that thread is logged,
     * not rethrown.
     */
    public static void get(Context context, final int preferenceName, final Object defaultValue,
                           final PostExecuteListener listener, int attempt){
        try {
            Helper.logI("---\r\nPreferenceHelper.get()---\r\n");

            getThread(context, preferenceName, defaultValue, listener);
        } catch (Throwable e) {
            Helper.logEx(context, e);
        }
    }
    // Retries starting the background thread until the attempt counter exceeds 3
    public static void getBatch(final Context context, final ArrayMap<String, Object> map,
                                final PostExecuteListener listener, final int attempt){

        // Starting at 1, as getRecordingPreferences does, gives tries 1, 2 and 3; the fourth call
        // returns here and the listener is never called.
        if (attempt > 3)    return;

        try {
            getBatchThread(context, map, listener);
        } catch (Throwable e) {
            Helper.logEx(context, e);
            Helper.logW("PreferenceHelper.getBatch: thread trying " + (attempt + 1));
            // Only a failure to create or start the thread reaches this catch; anything thrown
            // inside run() happens on the new thread and is not retried.
            getBatch(context, map, listener, attempt + 1);
        }
    }
    /**
     * Merges stored preferences over map on a new thread and delivers the merged copy to
     * onSharedPreferencesGetArrayMap on that thread, not on the caller's.
     */
    private static void getBatchThread(final Context context, final ArrayMap<String, Object> map,
                                       final PostExecuteListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Helper.logI("---\r\nPreferenceHelper.getBatchThread.run()---\r\n");

                // Called inside run(), so it lowers the priority of the new thread, not the
                // caller's.
                Process.setThreadPriority(THREAD_PRIORITY_BACKGROUND);

                // With a null listener the thread does no reading at all.
                if (listener != null){
                    listener.onSharedPreferencesGetArrayMap(PreferenceHelper.getInstance(context).pullAllPrefsInMap(context, map));
                }
            }
        }).start();
    }
    private int getDefaultCurrentOrientation() {
        return defaultCurrentOrientation;
    }
    /**
     * Creates the instance on the first call only; later calls return it regardless of the Context
     * they pass.
     */
    public static PreferenceHelper getInstance(Context context){
        if (INSTANCE == null){
            INSTANCE = new PreferenceHelper(context);
        }

        return INSTANCE;
    }
    /**
     * Picks the typed getter from the runtime class of defaultValue, e.g. an Integer 180 default
     * calls getInt(key, 180). If the stored value has another type the getter throws
     * ClassCastException and the default is returned instead. A default that is not String,
     * Boolean, Integer or Float yields null, as does a null preferences object or key.
     */
    private static Object getObjectFromSharedPreferences(SharedPreferences sharedPreferences, String key,
                                                         Object defaultValue){
        if (sharedPreferences == null || key == null) return null;

        Class classType = defaultValue.getClass();
        Object result = null;

        try {
            if (classType == String.class) {
                result = sharedPreferences.getString(key, (String) defaultValue);
            } else if (classType == Boolean.class) {
                result = sharedPreferences.getBoolean(key, (Boolean) defaultValue);
            } else if (classType == Integer.class) {
                result = sharedPreferences.getInt(key, (Integer) defaultValue);
            } else if (classType == Float.class) {
                result = sharedPreferences.getFloat(key, (Float) defaultValue);
            }
        } catch (ClassCastException e){
            result = defaultValue;
        }

        return result;
    }
    /**
     * Keys come from string resources, so they match the names the typed put methods write under.
     * Resource-backed defaults come from the fields; the rest are literals such as watermark alpha
     * 180, scale 0.5f, and -1 for landscape watermark x and y against 0 for portrait.
     */
    private ArrayMap<String, Object> getPreferenceMapWithDefaultValues(Context context) {
        // Once filled, the map is returned unchanged and the Context passed later is not used.
        if (!defaultMap.isEmpty()) return defaultMap;

        defaultMap.put(context.getString(R.string.settings_key_bitrate), getDefaultBitrate());
        defaultMap.put(context.getString(R.string.settings_key_current_orientation), getDefaultCurrentOrientation());
        defaultMap.put(context.getString(R.string.settings_key_frame_rate), getDefaultFrameRate());
        defaultMap.put(context.getString(R.string.settings_key_i_frame_interval), getDefaultIFrameInterval());
        defaultMap.put(context.getString(R.string.settings_key_locale), getDefaultLocale());
        defaultMap.put(context.getString(R.string.settings_key_orientation), getDefaultOrientation());
        defaultMap.put(context.getString(R.string.settings_key_record_delay), getDefaultRecordDelay());
        // Reads the field directly; it holds the same value getDefaultRecordingMethod() returns.
        defaultMap.put(context.getString(R.string.settings_key_recording_method), defaultRecordingMethod);
        defaultMap.put(context.getString(R.string.settings_key_resolution), getDefaultResolution());
        defaultMap.put(context.getString(R.string.settings_key_stay_awake), getDefaultStayAwake());
        defaultMap.put(context.getString(R.string.settings_key_show_touches), getDefaultShowTouches());
        defaultMap.put(context.getString(R.string.settings_key_show_watermark), getDefaultShowWatermark());
        defaultMap.put(context.getString(R.string.settings_key_storage), getDefaultStorage());
        defaultMap.put(context.getString(R.string.settings_key_delay_method), getDefaultDelayMethod());
        defaultMap.put(context.getString(R.string.settings_key_beep_volume), getDefaultBeepVolume());

        // These literal values stand only until a stored preference with the same key replaces
        // them in pullAllPrefsInMap.
        defaultMap.put(context.getString(R.string.settings_key_start_wizard), false);
        defaultMap.put(context.getString(R.string.settings_key_custom_watermark_x_portrait), 0);
        defaultMap.put(context.getString(R.string.settings_key_custom_watermark_y_portrait), 0);
        defaultMap.put(context.getString(R.string.settings_key_custom_watermark_x_landscape), -1);
        defaultMap.put(context.getString(R.string.settings_key_custom_watermark_y_landscape), -1);
        defaultMap.put(context.getString(R.string.settings_key_custom_watermark_scale_portrait), 0.5f);
        defaultMap.put(context.getString(R.string.settings_key_custom_watermark_scale_landscape), 0.5f);
        defaultMap.put(context.getString(R.string.settings_key_custom_watermark_alpha), 180);
        defaultMap.put(context.getString(R.string.settings_key_custom_watermark_upload_path), "");
        defaultMap.put(context.getString(R.string.settings_key_custom_watermark_current), "");
        defaultMap.put(context.getString(R.string.settings_key_tooltip_record_buttons_is_shown), false);
        defaultMap.put(context.getString(R.string.settings_key_tooltip_trim_buttons_is_shown), false);
        defaultMap.put(context.getString(R.string.settings_key_tooltip_watermark_is_shown), false);
        defaultMap.put(context.getString(R.string.settings_key_lock_screen), false);
        defaultMap.put(context.getString(R.string.settings_key_show_floating_button), getDefaultShowFloatingButton());
        defaultMap.put(context.getString(R.string.settings_key_hide_floating_button_when_recording), getDefaultFloatingButtonHideWhenRecording());

        return defaultMap;
    }
    /**
     * Synchronous path: if no cache exists it is built on the calling thread, reading
     * SharedPreferences there; later calls return that same object until
     * resetRecordingPreferences.
     */
    public static RecordingPreferences getRecordingPreferences(Context context){
        PreferenceHelper helper = getInstance(context);

        RecordingPreferences preferences = helper.getRecordingPreferencesSync(context);

        return preferences;
    }
    /**
     * Asynchronous path: an existing cache is delivered at once on the caller's thread; otherwise
     * the defaults map is merged on a background thread and postExecuteListener fires on that
     * thread.
     */
    private void getRecordingPreferences(final Context context, final PostExecuteListener postExecuteListener) {
        if (mRecordingPreferences != null) {
            if (postExecuteListener != null) {
                postExecuteListener.onGetRecordingPreferences(mRecordingPreferences);
            }

            return;
        }

        Helper.logI("getRecordingPreferences");

        PostExecuteListener postExecute = new PostExecuteListener() {
            @Override
            public void onSharedPreferencesGetArrayMap(ArrayMap<String, Object> map) {
                if (context != null) {
                    // Takes the same monitor the put methods lock before they patch the cache.
                    synchronized (PreferenceHelper.this) {
                        // The incoming map already holds stored values from getBatchThread;
                        // pullAllPrefsInMap copies it and lays a fresh read of stored preferences
                        // over it, so the cache gets what is stored at this moment.
                        PreferenceHelper.this.mRecordingPreferences = new RecordingPreferences(context, pullAllPrefsInMap(context, map));
                    }
                }

                if (postExecuteListener != null) {
                    // Reads the field rather than a local, so with a null context the listener
                    // gets whatever is already cached, which may be null.
                    postExecuteListener.onGetRecordingPreferences(PreferenceHelper.this.mRecordingPreferences);
                }
            }
        };

        getBatch(context, getPreferenceMapWithDefaultValues(context), postExecute, 1);
    }
    /**
     * When the cache is empty, loading the default SharedPreferences and merging happen on the
     * calling thread.
     */
    private RecordingPreferences getRecordingPreferencesSync(Context context){

        if(mRecordingPreferences == null)
            mRecordingPreferences = new RecordingPreferences(context, pullAllPrefsInMap(context,getPreferenceMapWithDefaultValues(context)));

        return mRecordingPreferences;
    }
    /**
     * The key is resolved from the resource id inside the thread; a null context or preferences
     * object ends the thread without calling the listener.
     */
    private static void getThread(final Context context, final int preferenceName, final Object defaultValue,
                                  final PostExecuteListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(THREAD_PRIORITY_BACKGROUND);
                Helper.logI("---\r\nPreferenceHelper.getThread.run()---\r\n");

                if (context == null) return;

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                if (preferences == null) return;

                Object preferenceValue = getObjectFromSharedPreferences(preferences, context.getString(preferenceName), defaultValue);

                listener.onSharedPreferencesGet(preferenceValue);
            }
        }).start();
    }
    /**
     * Public entry to the asynchronous load; it goes through the single instance so every caller
     * shares one cache.
     */
    public static void preferences(Context context, PostExecuteListener postExecuteListener) {
        PreferenceHelper helper = PreferenceHelper.getInstance(context);

        helper.getRecordingPreferences(context, postExecuteListener);
    }
    /**
     * Returns a new map: defaults first, then every stored entry via putAll, so a stored value
     * replaces its default and stored keys without a default are added. Example: a default bitrate
     * string plus a stored string for the same key yields the stored string. With a null context
     * only the copy of the defaults comes back.
     */
    private ArrayMap<String, Object> pullAllPrefsInMap(Context context, Map<String, Object> map) {
        ArrayMap<String, Object> result = new ArrayMap<>();
        result.putAll(map);

        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedPreferences != null) {
                result.putAll(sharedPreferences.getAll());
            }
        }

        return result;
    }
    /**
     * Shorthand that always calls reInit on the cache after writing.
     */
    public static PreferenceHelper putBoolean(Context context, int preferenceNameResId, boolean defaultValue){
        return putBoolean(context, preferenceNameResId, defaultValue, true);
    }
    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. If a
     * cache exists, the same key and value are put into it so its readers see the change without a
     * reload, and reInit(context) follows when needReInit is true. Returns the instance for
     * chaining, or null for a null context.
     */
    public static PreferenceHelper putBoolean(Context context, int preferenceNameResId, boolean defaultValue, boolean needReInit){
        if (context != null){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferences.edit().
                    putBoolean(context.getString(preferenceNameResId),  defaultValue).apply();

            // Locks the single instance, the monitor the async loader holds while replacing the
            // cache.
            synchronized (getInstance(context)) {
                if (PreferenceHelper.getInstance(context).mRecordingPreferences != null) {
                    PreferenceHelper.getInstance(context).mRecordingPreferences.put(context.getString(preferenceNameResId),  defaultValue);

                    if (needReInit) {
                        PreferenceHelper.getInstance(context).mRecordingPreferences.reInit(context);
                    }
                }
            }

            return getInstance(context);
        } else {
            return null;
        }
    }
    public static PreferenceHelper putFloat(Context context, int preferenceNameResId, float defaultValue){
        return putFloat(context, preferenceNameResId, defaultValue, true);
    }
    /**
     * Same write-through steps as the four-argument putBoolean, for float values.
     */
    public static PreferenceHelper putFloat(Context context, int preferenceNameResId, float defaultValue, boolean needReInit){
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferences.edit().
                    putFloat(context.getString(preferenceNameResId), defaultValue).apply();

            synchronized (getInstance(context)) {
                if (PreferenceHelper.getInstance(context).mRecordingPreferences != null) {
                    PreferenceHelper.getInstance(context).mRecordingPreferences.put(context.getString(preferenceNameResId), defaultValue);

                    if (needReInit) {
                        PreferenceHelper.getInstance(context).mRecordingPreferences.reInit(context);
                    }
                }
            }

            return getInstance(context);
        } else {
            return null;
        }
    }
    public static PreferenceHelper putInt(Context context, int preferenceNameResId, int defaultValue){
        return putInt(context, preferenceNameResId, defaultValue, true);
    }
    /**
     * Same write-through steps as the four-argument putBoolean, for int values.
     */
    public static PreferenceHelper putInt(Context context, int preferenceNameResId, int defaultValue, boolean needReInit){
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferences.edit().
                    putInt(context.getString(preferenceNameResId), defaultValue).apply();

            synchronized (getInstance(context)) {
                if (PreferenceHelper.getInstance(context).mRecordingPreferences != null) {
                    PreferenceHelper.getInstance(context).mRecordingPreferences.put(context.getString(preferenceNameResId), defaultValue);

                    if (needReInit) {
                        PreferenceHelper.getInstance(context).mRecordingPreferences.reInit(context);
                    }
                }
            }

            return getInstance(context);
        } else {
            return null;
        }
    }
    public static PreferenceHelper putString(Context context, int preferenceNameResId, String defaultValue){
        return putString(context, preferenceNameResId, defaultValue, true);
    }

    /**
     * Same write-through steps as the four-argument putBoolean, for String values; it also logs a
     * debug line when context is null.
     */
    public static PreferenceHelper putString(Context context, int preferenceNameResId, String defaultValue, boolean needReInit){
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferences.edit().
                    putString(context.getString(preferenceNameResId), defaultValue).apply();

            synchronized (getInstance(context)) {
                if (PreferenceHelper.getInstance(context).mRecordingPreferences != null) {
                    PreferenceHelper.getInstance(context).mRecordingPreferences.put(context.getString(preferenceNameResId),  defaultValue);

                    if (needReInit) {
                        PreferenceHelper.getInstance(context).mRecordingPreferences.reInit(context);
                    }
                }
            }

            return getInstance(context);
        } else {
            Helper.logD("PreferenceHelper: context is null!");
            return null;
        }
    }
    /**
     * Stores value through the put method of its type (String, Boolean, Integer or Float; any
     * other type stores nothing) without re-initialising the cached preferences, then calls
     * listener.onSharedPreferencesPut on the caller's thread.
     */
    public void put(Context context, int preferenceNameResId, Object value, PostExecuteListener listener) {
        // instanceof takes the first matching branch; a null value matches none, so only the
        // listener is called.
        if (value instanceof String) {
            putString(context, preferenceNameResId, (String) value, false);
        } else if (value instanceof Boolean) {
            putBoolean(context, preferenceNameResId, (Boolean) value, false);
        } else if (value instanceof Integer) {
            putInt(context, preferenceNameResId, (Integer) value, false);
        } else if (value instanceof Float) {
            putFloat(context, preferenceNameResId, (Float) value, false);
        }
        listener.onSharedPreferencesPut();
    }
    /**
     * These getters return the resource defaults read at construction, never the stored values.
     */
    public String getDefaultBeepVolume() {
        return defaultBeepVolume;
    }
    public String getDefaultBitrate() {
        return defaultBitrate;
    }
    public String getDefaultDelayMethod() {
        return defaultDelayMethod;
    }
    public Boolean getDefaultFloatingButtonHideWhenRecording() {
        return defaultHideFloatingButtonWhenRecording;
    }
    public String getDefaultFrameRate() {
        return defaultFrameRate;
    }
    public int getDefaultIFrameInterval() {
        return defaultIFrameInterval;
    }
    public String getDefaultLocale() {
        return defaultLocale;
    }
    public String getDefaultOrientation() {
        return defaultOrientation;
    }
    public String getDefaultRecordDelay() {
        return defaultRecordDelay;
    }
    public String getDefaultRecordingMethod() {
        return defaultRecordingMethod;
    }
    public String getDefaultResolution() {
        return defaultResolution;
    }
    public Boolean getDefaultShowFloatingButton() {
        return defaultShowFloatingButton;
    }
    public Boolean getDefaultShowTouches() {
        return defaultShowTouches;
    }
    public Boolean getDefaultShowWatermark() {
        return defaultShowWatermark;
    }
    public Boolean getDefaultStayAwake() {
        return defaultStayAwake;
    }

    public String getDefaultStorage() {
        return defaultStorage;
    }

    /**
     * Calls reInit on the cached object without rereading SharedPreferences; with no cache it does
     * nothing.
     */
    public void reInitFromCache(Context context){
        if (mRecordingPreferences != null) {
            mRecordingPreferences.reInit(context);
        }
    }

    /**
     * Only drops the reference; the next getRecordingPreferences or preferences call rebuilds the
     * cache from SharedPreferences, while defaultMap stays filled.
     */
    public void resetRecordingPreferences(){
        mRecordingPreferences = null;
    }
}

/*
 * Holds app-wide constants and a few mutable static fields, such as PREMIUM,
 * IS_NATIVE_METHOD_RECORDING and CALIBRATED_VERSION, that act as global state for any class
 * reading them. The static block fills DEFAULT_RESOLUTION_DICTIONARY when the class loads.
 * PREFERENCE_RECORDING_METHOD_ENABLED is fixed from SdkHelper at that same moment.
 */
package us.drabevan.screen;

import android.util.SparseIntArray;

import us.drabevan.screen.helpers.SdkHelper;

public class Constants {
    static final boolean CHECK_FOR_AVAILABLE_SPACE = true;
    public static final String DIR_VIDEOS = "RecScreenRecorder";

    public static final String TAG = "us.drabevan.screen.";
    /**
     * The manifest's signature permission that keeps the app's receivers to itself below API 33.
     */
    public static final String NOT_EXPORTED_RECEIVER_PERMISSION = "us.drabevan.screen.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

    public static final boolean STOP_ON_SHAKE_DISABLED_ON_OREO = true;
    public static final int THE_WATCH_OWL_PROJECT_ID = 10;
    public static final float WATERMARK_DEFAULT_SCALE = 0.5F;
    public static final int WATERMARK_MIN_DIMENSION = 28;
    public static final int WATERMARK_DEFAULT_ALPHA = 180;
    public static final int WATERMARK_MIN_ALPHA = 50;
    public static final float WATERMARK_MULTIPLIER = 0.8F;
    /**
     * Watermark multipliers grow with resolution tier, from 0.4 for SD through 0.7 and 1.0 to 1.3
     * for 2K and above.
     */
    public static final float WATERMARK_DEFAULT_MULTIPLIER_SD = 0.4F;
    public static final float WATERMARK_DEFAULT_MULTIPLIER_HD = 0.7F;
    public static final float WATERMARK_DEFAULT_MULTIPLIER_FULL_HD = 1.0F;
    public static final float WATERMARK_DEFAULT_MULTIPLIER_2K_PLUS = 1.3F;
    public static final int I_FRAME_INTERVAL = 1;

    public static final String PREMIUM_FORCED_UNTIL = "2020-04-10";
    /**
     * Date format pattern in SimpleDateFormat notation, matching the shape of
     * PREMIUM_FORCED_UNTIL.
     */
    public static final String PREMIUM_FORCED_PATTERN = "yyyy-MM-dd";

    public static final int WATERMARK_DEFAULT_SIZE = 192;

    public static final boolean PREFERENCE_RECORDING_METHOD_ENABLED = SdkHelper.isLessOrEquals22;

    public static boolean PREMIUM = false;

    public static final SparseIntArray DEFAULT_RESOLUTION_DICTIONARY = new SparseIntArray();

    static {
        // Each key maps to a smaller dimension, for example 2560 to 1440. SparseIntArray.get
        // returns 0 for a key not listed here unless a default is given.
        Constants.DEFAULT_RESOLUTION_DICTIONARY.put(2560, 1440);
        Constants.DEFAULT_RESOLUTION_DICTIONARY.put(2160, 1080);
        Constants.DEFAULT_RESOLUTION_DICTIONARY.put(1440, 1080);
        Constants.DEFAULT_RESOLUTION_DICTIONARY.put(1080, 720);
    }

    public static boolean IS_NATIVE_METHOD_RECORDING = false;
    public static int CALIBRATED_VERSION = 0;
    public static final String EXTRA_VIDEO_URI = "extra_video_uri";
    public static final int TRIM_MIN_LENGTH = 2;
    public static final int THREAD_ATTEMPTS = 3;
    public static final int NOTIFICATION_ID_3 = 3;
    public static final String TUTORIAL_URL = "https://www.youtube.com/results?search_query=";
}

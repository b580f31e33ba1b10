/*
 * Static helpers shared across the app: click throttling, checks on activities, services and
 * network, display size lookups split by Android version, bitmap and HTML conversion, memory and
 * screen-size checks, logging, and saving calibration settings. The display methods pick a newer
 * or a legacy platform API through SdkHelper flags, and the new-API paths fall back to the legacy
 * ones only where a try/catch is shown. The one piece of mutable state is the last-click
 * timestamp, which clicked() writes and canNotPerformClick() reads. Calibration writes go both to
 * static fields in Constants and to the default shared preferences.
 */
package us.drabevan.screen.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.ErrorReporter;
import unnamed.StringUtils;

import us.drabevan.screen.Constants;
import us.drabevan.screen.Singleton;

public final class Helper {

    /**
     * Default tag for logD, logI, logW and the logEx overloads that take no tag of their own.
     */
    private final static String DEBUG_TAG = "ursdebug";
    /**
     * Uptime of the last clicked() call; it starts at 0, so the first check passes once the device
     * has been up for at least CLICK_THRESHOLD ms.
     */
    private static long sLastClickTime = 0;
    private static final long CLICK_THRESHOLD = 500; //ms

    private Helper() {
    }

    public static boolean canDoStopOnScreenOff() {
        return true;
    }

    public static boolean canDoStopOnShake() {
        // The only case that disables stopping on shake is when SdkHelper.isEquals26 is true.
        return !SdkHelper.isEquals26;
    }

    public static boolean canNotPerformClick() {
        // Compares against uptimeMillis, which does not jump when the wall clock changes; for
        // example, with the last click at 10000 ms, a check at 10300 returns true and a check at
        // 10500 returns false.
        if (sLastClickTime + CLICK_THRESHOLD > SystemClock.uptimeMillis()) {
            return true;
        }
        return false;
    }

    public static boolean canResolveActivity(Context context, Intent intent) {
        if (context == null) {
            return false;
        }
        if (intent == null) {
            return false;
        }
        // A null context, intent or package manager all answer false rather than throwing.
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        // resolveActivity returns null when no installed activity matches, so a non-null component
        // means the intent can be started.
        ComponentName componentName = intent.resolveActivity(packageManager);
        if (componentName != null) {
            return true;
        }
        return false;
    }

    public static boolean canResolveService(Context context, Intent intent) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        try {
            // GET_META_DATA only adds meta-data to the match; any non-null ResolveInfo counts as
            // resolvable.
            ResolveInfo n = packageManager.resolveService(intent, PackageManager.GET_META_DATA);
            if (n != null) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            // Any Throwable, including one from a null intent, is logged through the context
            // overload, which also reports it to ErrorReporter, and is then treated as not
            // resolvable.
            Helper.logEx(context, e);
            return false;
        }
    }

    public static long checkAvailableSpace() {
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long bytesAvailable;
        // Returns bytes rather than blocks; for example, 1000 free blocks of 4096 bytes give
        // 4096000.
        bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        return bytesAvailable;
    }

    public static boolean checkPremiumForcedUntil() {
        /* premium override until certain date */
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));

        Date strDate = null;
        try {
            strDate = formatter.parse("2020-04-10");
        } catch (Throwable e) {
            Helper.logEx(e);
        }
        if (strDate != null) {
            logD("Helper.isPremium: strDate: " + strDate.toString());
            logD("Helper.isPremium: System.currentTimeMillis(): " + System.currentTimeMillis());
            long time = strDate.getTime();
            logD("Helper.isPremium: strDate.getTime(): " + time);
            // Compares the current wall-clock time with a fixed date parsed from a literal; once
            // that moment has passed, or the parse fails, the method returns false.
            if (System.currentTimeMillis() < time) {
                logD("Helper.isPremium: premium overridden with Constants.PREMIUM_FORCED_UNTIL 2020-04-10");
                return true;
            }
        }
        return false;
    }

    public static void clicked() {
        // Call this when a click is accepted so that canNotPerformClick blocks further clicks for
        // the next CLICK_THRESHOLD ms.
        sLastClickTime = SystemClock.uptimeMillis();
    }

    //hack
    public static int correctSide(int side) {
        if (SdkHelper.isLessOrEquals22) {
            // round to the nearest multiple of 16
            int diff = 16;
            // Float division avoids integer truncation before rounding; for example, 100 / 16 =
            // 6.25 rounds to 6 and gives 96, while 104 / 16 = 6.5 rounds to 7 and gives 112.
            return Math.round(side / (float) diff) * diff;
        }
        int side_ = side;
        // On newer APIs only the listed values are remapped, such as 1365 or 1367 to 1366; any
        // other side, for example 1080, is returned unchanged.
        if (inArray(side, new int[]{3040, 3200})) {
            side_ = 2560;
        } else if (inArray(side, new int[]{1365, 1367})) {
            side_ = 1366;
        } else if (inArray(side, new int[]{1227, 1228})) {
            side_ = 1228;
        } else if (inArray(side, new int[]{985, 987})) {
            side_ = 986;
        } else if (inArray(side, new int[]{997})) {
            side_ = 998;
        } else if (inArray(side, new int[]{853, 855})) {
            side_ = 854;
        } else if (inArray(side, new int[]{493, 495})) {
            side_ = 494;
        } else if (inArray(side, new int[]{425, 427})) {
            side_ = 426;
        }
        return side_;
    }

    public static float dpToPixel(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Placeholder returned when a drawable cannot be loaded, so callers get a bitmap instead of
     * null.
     */
    private static Bitmap emptyBitmap() {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    public static Spanned fromHtml(String html) {
        Spanned spanned;
        if (SdkHelper.isGreaterOrEquals24) {
            // FROM_HTML_MODE_LEGACY keeps the same paragraph handling as the single-argument call
            // used on older versions.
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        return spanned;
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) {
            return emptyBitmap();
        }
        // The bitmap takes the drawable's intrinsic size, and setBounds fills the whole canvas so
        // the vector is drawn at that size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the display of the context, falling back to the window manager's default display.
     */
    public static Display getDisplay(Context context) {
        if (context == null) {
            return null;
        }
        // Context.getDisplay exists only from API 30; if it throws for this context, the window
        // manager's default display is used instead.
        if (SdkHelper.isGreaterOrEquals30) {
            try {
                return getDisplayNewApi(context);
            } catch (Exception e) {
                Helper.logEx(e);
                return getDisplayLegacy(context);
            }
        } else {
            return getDisplayLegacy(context);
        }
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.R)
    private static Display getDisplayNewApi(Context context) {
        return context.getDisplay();
    }

    @SuppressWarnings("deprecation")
    @Nullable
    private static Display getDisplayLegacy(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            return wm.getDefaultDisplay();
        }
        return null;
    }

    public static Point getDisplayRealSize(Context context) {
        Point pointXY = new Point();
        // From API 31 the size comes from the current window's bounds; earlier versions ask the
        // Display for its real size, which includes system decorations.
        if (SdkHelper.isGreaterOrEquals31) {
            getDisplayRealSizeNewApi(context, pointXY);
        } else {
            getDisplayRealSizeLegacy(context, pointXY);
        }
        return pointXY;
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    private static void getDisplayRealSizeNewApi(Context context, Point pointXY) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowMetrics metrics = wm.getCurrentWindowMetrics();
        Rect bounds = metrics.getBounds();
        pointXY.set(bounds.width(), bounds.height());
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void getDisplayRealSizeLegacy(Context context, Point pointXY) {
        // Relies on getDisplay returning a display for the given context.
        Display display = getDisplay(context);
        display.getRealSize(pointXY);
    }

    public static Point getDisplaySize(Context context) {
        Point pointXY = new Point();
        // getDisplaySize reports the usable area, while getDisplayRealSize reports the full
        // bounds.
        if (SdkHelper.isGreaterOrEquals30) {
            getDisplaySizeNewApi(context, pointXY);
        } else {
            pointXY = getDisplaySizeLegacy(context);
        }
        return pointXY;
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    private static void getDisplaySizeNewApi(Context context, Point point) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
        WindowInsets windowInsets = windowMetrics.getWindowInsets();
        Rect bounds = windowMetrics.getBounds();
        // Navigation bar and display cutout insets are taken even while hidden, so the result does
        // not change when the bars show or hide.
        Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());

        int insetsWidth = insets.right + insets.left;
        int insetsHeight = insets.top + insets.bottom;
        // For example, bounds of 1080x2400 with insets top 80 and bottom 120 give 1080x2200.
        point.set(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Point getDisplaySizeLegacy(Context context) {
        Point pointXY = new Point();
        Display display = getDisplayLegacy(context);
        display.getSize(pointXY);
        return pointXY;
    }

    private static float getMaxDp(Context context) {
        float dp = 0;
        if (context == null) {
            return dp;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return dp;
        }
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (displayMetrics == null) {
            return dp;
        }
        // Converts the larger screen side to dp; for example, 1920x1080 pixels at density 2.0 give
        // max(960, 540) = 960.
        dp = Math.max(displayMetrics.heightPixels / displayMetrics.density, displayMetrics.widthPixels / displayMetrics.density);
        return dp;
    }

    private static String getStackTrace(Throwable e) {
        String stackTrace = "";
        // A null throwable yields an empty string instead of throwing.
        if (e != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            stackTrace = sw.toString(); // stack trace as a string
        }
        return stackTrace;
    }

    private static boolean inArray(int val, int[] arr) {
        for (int it : arr) {
            if (it == val) {
                return true;
            }
        }
        return false;
    }

    public static boolean instanceOf(Object obj, Class<?> cls) {
        if (obj != null) {
            // Tests for an exact class match, so an instance of a subclass of cls returns false.
            if (cls == obj.getClass()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDebug() {
        return false;
    }

    public static boolean isInBusyState() {
        // Busy means any one of the four Singleton flags is set: counting, in recording state,
        // recording, or busy.
        boolean counting = Singleton.getInstance().isCounting();
        boolean inRecordingState = Singleton.getInstance().isInRecordingState();
        boolean recording = Singleton.getInstance().isRecording();
        boolean busy = Singleton.getInstance().isBusy();
        return counting || inRecordingState || recording || busy;
    }


    public static boolean isLowMemory() {
        boolean result = false;
        Runtime instance = Runtime.getRuntime();
        // Used heap is total minus free; subtracting it from the max heap gives the room left for
        // growth. For example, max 256 MB and used 254 MB leave 2, which counts as low.
        long usedMB = (instance.totalMemory() - instance.freeMemory()) / 1048576L;
        long maxHeapSizeMB = instance.maxMemory() / 1048576L;
        long availHeapSizeMB = maxHeapSizeMB - usedMB;
        if (availHeapSizeMB <= 2) {
            result = true;
        }
        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static boolean isNetworkActive(ConnectivityManager manager) {
        Network network = manager.getActiveNetwork();
        NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(network);
        if (networkCapabilities != null) {
            // Only Wi-Fi or cellular transport counts; a network with other transports, or no
            // active network at all, gives false.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static boolean isNetworkActiveLegacy(ConnectivityManager manager) {
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        if (netInfo != null && (netInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                netInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
            return true;
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            boolean networkActive;
            // From API 23 the capabilities-based check is used; older versions go through the
            // deprecated NetworkInfo types.
            if (SdkHelper.isGreaterOrEquals23) {
                networkActive = isNetworkActive(manager);
            } else {
                networkActive = isNetworkActiveLegacy(manager);
            }
            if (networkActive) {
                return true;
            }
        }
        return false;
    }

    /**
     * for small screens
     */
    public static boolean isNormalScreen(Context context) {
        if (context == null) {
            // A null context is treated as a normal screen.
            return true;
        }
        float maxDpHelper = 1024;
        // Normal means the longer side is at most 1024 dp; with the 960 dp example above this
        // returns true.
        if (getMaxDp(context) <= maxDpHelper) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Print log message.
     *
     * @param msg log message
     */
    public static void logD(String msg) {
        logD(DEBUG_TAG, msg);
    }

    /**
     * Print log message.
     *
     * @param msg log message
     */
    public static void logD(String tag, String msg) {
        // A null message is replaced before the debug check, and while isDebug returns false
        // nothing is written.
        if (msg == null) {
            msg = "message is null";
        }
        if (!isDebug()) {
            return;
        }
        // Each message is prefixed with whether it was logged on the main thread.
        boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        msg = "mainThread= " + isMainThread + " : " + msg;
        Log.d(tag, msg);
    }

    /**
     * Print log exception message.
     *
     * @param tag exception tag
     * @param e   exception
     */
    public static void logEx(Context context, String tag, Throwable e) {
        if (tag == null) {
            // This overload writes only the message, not the stack trace; the full throwable goes
            // to ErrorReporter when it is not null.
            tag = "us.drabevan.screen.";
        }
        String msg;
        if (e != null) {
            msg = e.getMessage();
        } else {
            msg = "exception is null";
        }
        if (msg == null) {
            msg = "message is null";
        }
        if (e != null) {
            ErrorReporter.getInstance().report(e);
        }
        Log.e(tag, msg);
    }

    /**
     * Print log exception message.
     *
     * @param e exception
     */
    public static void logEx(Context context, Throwable e) {
        logEx(context, DEBUG_TAG, e);
    }

    /**
     * Print log exception message.
     *
     * @param tag exception tag
     * @param e   exception
     */
    public static void logEx(String tag, Throwable e) {
        String msg;
        if (e != null) {
            msg = e.getMessage();
        } else {
            msg = StringUtils.concat(tag, " exception is null");
        }
        if (msg == null) {
            msg = "message is null";
        }
        // The stack trace is appended after a newline; for a null throwable getStackTrace returns
        // an empty string, so only the message and the newline remain.
        msg = msg + "\n" + getStackTrace(e);
        Log.e(DEBUG_TAG, msg);
    }

    /**
     * Print log exception message.
     *
     * @param e exception
     */
    public static void logEx(Throwable e) {
        logEx(DEBUG_TAG, e);
    }

    /**
     * Print log message.
     *
     * @param msg log message
     */
    public static void logI(String msg) {
        // Unlike logD and logW, this is written whatever isDebug returns.
        if (msg != null) {
            Log.i(DEBUG_TAG, msg);
        }
    }

    /**
     * Print log message.
     *
     * @param msg log message
     */
    public static void logW(String msg) {
        if (!isDebug()) {
            return;
        }
        if (msg != null) {
            Log.w(DEBUG_TAG, msg);
        }
    }

    public static void removeCalibrationValue(Context context) {
        // Clears the three calibration keys, including "isCalibrated", which setCalibrationValue
        // does not write.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("isCalibrated")
                .remove("isNativeType")
                .remove("isCalibratedOnVer")
                .apply();
    }

    public static void setCalibrationValue(Context context, boolean isNativeType) {
        logI("setCalibrationValue " + isNativeType);
        // Updates the in-memory Constants values together with the preferences, so the current
        // process and later launches see the same mode.
        Constants.IS_NATIVE_METHOD_RECORDING = isNativeType;
        Constants.CALIBRATED_VERSION = 395;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("isNativeType", isNativeType)
                .putInt("isCalibratedOnVer", 395)
                .apply();
    }
}

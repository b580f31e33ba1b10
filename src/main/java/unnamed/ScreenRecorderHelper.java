/*
 * Static helpers for the screen recorder: they post status and new-video events through
 * SimpleMessenger, show and cancel toasts, build the ongoing recording notification, and log
 * errors, with logError feeding ErrorReporter and logWarning optionally sending a report on a
 * background thread. Path helpers pick recording, thumbnail, watermark and output files;
 * createVideoFile must run before getVideoFile because it stores the base directory in a shared
 * static field. getScreenSize supplies the real screen size to the scale, resolution and cropper
 * math, which passes sizes through alignDimension. The last toast and the last action time are
 * also shared statics, backing cancelToast and the 500 ms debounce.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.drabevan.screen.MainActivity;
import us.drabevan.screen.R;
import us.drabevan.screen.Singleton;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.utils.MessageEvent;
import us.drabevan.screen.utils.PhUtils;
import us.drabevan.screen.utils.SimpleMessenger;

/**
 * Never instantiated in the shown code; every member is static, so its three static fields are
 * shared by all callers.
 */
public final class ScreenRecorderHelper {
    public static Toast toast; // so we can quickly dismiss pending toasts
    /**
     * Recording base directory, written by createVideoFile and read by getVideoFile; until the
     * first createVideoFile call it is null, and getVideoFile then resolves its folder relative to
     * the working directory.
     */
    public static String baseDir;


    // Broadcast new video created
    public static void notifyNewVideo(String path, Uri uri) {
        logDebug("updateMessage NEW_VIDEO_CREATED");
        // The path and Uri ride on the same event as the fixed message text, so one post carries
        // everything a subscriber needs.
        MessageEvent message = new MessageEvent();
        message.message = "NEW_VIDEO_CREATED";
        message.videoPath = path;
        message.videoUri = uri;
        SimpleMessenger.post(message);
    }


    // Convert drawable into bitmap
    public static Bitmap drawableToBitmap(Context context, int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        // A missing drawable yields a blank 10x10 ARGB bitmap (all pixels transparent), so callers
        // never get null.
        if (drawable == null) {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
        // The bitmap takes the drawable's intrinsic size; drawables that report -1 for it, such as
        // plain colour drawables, make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole canvas so the drawing fills the bitmap exactly.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    public static void logDebug(String message) {
        // Null messages are skipped; everything else goes to Log.i under the shared debug tag.
        if (message != null) {
            Log.i("ursdebug", message);
        }
    }


    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    // Broadcast a status update
    public static void postUpdateMessage(String text) {
        logDebug("updateMessage " + text);
        SimpleMessenger.post(new MessageEvent(text));
    }


    /**
     * The path is valid when getAppExternalFilesPath found a removable volume; its sentinel string
     * comes back when the context or the volume is missing.
     */
    public static boolean isStoragePathValid(Context context) {
        String path = getAppExternalFilesPath(context);
        return !"<>:\"/\\|?*".equals(path);
    }


    public static File getUniqueWatermarkFile(Context context, String fileName) {
        // Group 1 holds the optional counter: "clip_WM3.mp4" gives "3", "clip_WM.mp4" gives "".
        // The unescaped dot matches any character.
        Pattern p = Pattern.compile("_WM(\\d*).mp4");
        Matcher matcher = p.matcher(fileName);
        if (matcher.find()) {
            File f = new File(fileName);
            // A free name is returned as is, with no counter added.
            if (!f.exists()) {
                return f;
            }
            // Counting continues from the existing number: if "clip_WM.mp4" exists,
            // "clip_WM1.mp4", "clip_WM2.mp4" and so on are tried; if "clip_WM3.mp4" exists,
            // "clip_WM4.mp4" is tried first.
            int seq = 0;
            if (!TextUtils.isEmpty(matcher.group(1))) {
                try {
                    seq = Integer.parseInt(matcher.group(1));
                } catch (Throwable e) {
                    // A counter too long for an int fails parseInt, is logged, and counting starts
                    // from 0.
                    logError("ursdebug", e);
                }
            }
            while (f.exists()) {
                ++seq;
                // String.replace swaps every occurrence of the matched text in the full path
                // string.
                f = new File(fileName.replace(matcher.group(0), "_WM" + seq + ".mp4"));
            }
            return f;
        }
        // A name without the "_WM" marker first gets it inserted before ".mp4" (or in place of
        // any other extension), and the method runs again on that name.
        String marked = fileName.replace(".mp4", "_WM.mp4");
        // An unchanged string means there was no ".mp4" to replace; e.g. "clip.mov" becomes
        // "clip_WM.mp4" in the same folder.
        if (marked.equals(fileName)) {
            File original = new File(fileName);
            marked = new File(original.getParentFile(), removeExtension(original.getName()) + "_WM.mp4").getPath();
        }
        // The marked name now matches the pattern, so the recursive call takes the first branch
        // and ends there.
        return getUniqueWatermarkFile(context, new File(marked).getAbsolutePath());
    }


    public static boolean isDebounced() {
        // True for 500 ms after markStartTime; before the first mark lastActionTime is 0, so it is
        // false once uptime passes 500 ms.
        return lastActionTime + 500 > SystemClock.uptimeMillis();
    }


    public static boolean isPermissionPermanentlyDenied(Activity activity, String permissionName) {
        SharedPreferences prefs = activity.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        // Compares the stored flag for this permission (set through setPreferenceFlag) with
        // whether a rationale should be shown: flag set with no rationale gives true, and so does
        // flag unset while a rationale is shown; equal values give false.
        return prefs.getBoolean(permissionName, false) != activity.shouldShowRequestPermissionRationale(permissionName);
    }


    public static void setPreferenceFlag(Context context, String flag) {
        SharedPreferences prefs = context.getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE);
        // Flags are only ever set to true here; apply writes to disk asynchronously while the
        // in-memory value updates at once.
        prefs.edit().putBoolean(flag, true).apply();
    }


    public static boolean isSmallScreen(Context context) {
        // Example: 1280x720 px at density 2 gives 640 dp, so small; 2340x1080 px at density 2.625
        // gives about 891 dp, so not small.
        return getLargestScreenSideDp(context) <= 720;
    }

    private static float getLargestScreenSideDp(Context context) {
        // Stays 0 when the context, resources or metrics are null, which makes isSmallScreen
        // return true.
        float screenSizeInDp = 0f;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                DisplayMetrics metrics = resources.getDisplayMetrics();
                if (metrics != null) {
                    // Pixels divided by density gives dp; the larger of the two sides is used, so
                    // rotation does not change the result.
                    screenSizeInDp = Math.max(metrics.heightPixels / metrics.density, metrics.widthPixels / metrics.density);
                }
            }
        }
        return screenSizeInDp;
    }


    // Scale factor chosen by the shorter screen side in pixels
    public static float getScreenScaleFactor(Context context) {
        // With sorted true the shorter side is y, so minSide is the screen's short edge: 720 gives
        // 0.7, 1080 gives 1.0, 1440 gives 1.3.
        Point screenSize = getScreenSize(context, true);
        int minSide = Math.min(screenSize.x, screenSize.y);
        if (minSide < 700) {
            return 0.4f;
        }
        if (minSide < 1000) {
            return 0.7f;
        }
        if (minSide < 1400) {
            return 1.0f;
        }
        return 1.3f;
    }


    @Nullable
    public static File getWatermarkDir(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        File watermarkDir = null;
        try {
            // The application context ties the directory to the app rather than the caller; getDir
            // creates it if it is absent.
            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
            watermarkDir = cw.getDir("watermarkDir", Context.MODE_PRIVATE);
        } catch (Throwable e) {
            // Any failure is logged and null is returned.
            logError("ursdebug", e);
        }
        return watermarkDir;
    }


    @Nullable
    public static File getWatermarkSettingsFile(@Nullable Context context, String fileName) {
        if (context == null) {
            return null;
        }
        // If the folder cannot be resolved it is null, and new File(null, name) yields a bare
        // relative file name.
        File watermarkDir = getWatermarkFileDir(context, fileName);
        return new File(watermarkDir, "watermark_settings.json");
    }


    @Nullable
    public static File getPortraitWatermarkFile(@Nullable Context context, String fileName) {
        if (context == null) {
            return null;
        }
        // Same per-name folder as the settings file, holding the portrait image.
        File watermarkDir = getWatermarkFileDir(context, fileName);
        return new File(watermarkDir, "custom_watermark_portrait.png");
    }


    @Nullable
    public static File getLandscapeWatermarkFile(@Nullable Context context, String fileName) {
        if (context == null) {
            return null;
        }
        // Same per-name folder, holding the landscape image.
        File watermarkDir = getWatermarkFileDir(context, fileName);
        return new File(watermarkDir, "custom_watermark_landscape.png");
    }


    @Nullable
    public static File getUploadedWatermarkFile(@Nullable Context context, String fileName) {
        if (context == null) {
            return null;
        }
        File watermarkFile = null;
        try {
            // Unlike the portrait and landscape getters, failures here are caught, logged and
            // turned into a null result.
            File watermarkDir = getWatermarkFileDir(context, fileName);
            watermarkFile = new File(watermarkDir, "custom_watermark_uploaded.png");
        } catch (Throwable e) {
            logError("ursdebug", e);
        }
        return watermarkFile;
    }


    @Nullable
    public static File getScaledWatermarkFile(@Nullable Context context, String fileName) {
        if (context == null) {
            return null;
        }
        File watermarkFile = null;
        try {
            // Same per-name folder; errors give null after being logged.
            File watermarkDir = getWatermarkFileDir(context, fileName);
            watermarkFile = new File(watermarkDir, "custom_watermark_scaled.png");
        } catch (Throwable e) {
            logError("ursdebug", e);
        }
        return watermarkFile;
    }

    @Nullable
    public static File getWatermarkFileDir(@Nullable Context context, String fileName) {
        if (context == null) {
            return null;
        }
        // Each watermark name gets its own subfolder inside the private watermark directory.
        File watermarkDir = getWatermarkDir(context);
        if (watermarkDir == null) {
            return null;
        }
        File watermarkSubdirFile = new File(watermarkDir, fileName);
        try {
            // The boolean from mkdirs is not checked, so the folder is returned both when it
            // already existed and when it was just made.
            watermarkSubdirFile.mkdirs();
            return watermarkSubdirFile;
        } catch (Throwable e) {
            logError("ursdebug", e);
            return null;
        }
    }


    public static void showLongToastRes(Context context, int stringResId) {
        if (context == null) {
            return;
        }
        // Kept in the shared field so cancelToast can dismiss it.
        toast = Toast.makeText(context, stringResId, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showLongToast(Context context, String text) {
        if (context == null) {
            return;
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showShortToast(Context context, String text) {
        if (context == null) {
            return;
        }
        try {
            // Show errors are logged rather than thrown; this toast is also kept for cancelToast.
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Throwable ee) {
            logError("ursdebug", ee);
        }
    }

    public static void showShortToastRes(Context context, int stringResId) {
        if (context == null) {
            return;
        }
        try {
            // This toast is not stored in the shared field, so cancelToast cannot dismiss it.
            Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
        } catch (Throwable ee) {
            logError("ursdebug", ee);
        }
    }


    /**
     * Uptime in milliseconds of the last markStartTime call; read by isDebounced.
     */
    public static long lastActionTime;

    public static void markStartTime() {
        // uptimeMillis is monotonic and excludes deep sleep, so wall-clock changes do not affect
        // the debounce.
        lastActionTime = SystemClock.uptimeMillis();
    }


    public static boolean isServiceAvailable(Context context, Intent intent) {
        if (context == null) {
            return false;
        }
        PackageManager p = context.getPackageManager();
        if (p == null) {
            return false;
        }
        boolean result = false;
        try {
            // A null match means no installed service handles the intent; exceptions are logged
            // and also give false.
            result = p.resolveService(intent, PackageManager.GET_META_DATA) != null;
        } catch (Throwable e) {
            logError("ursdebug", e);
        }
        return result;
    }


    public static boolean isActivityAvailable(Context context, Intent intent) {
        if (context == null) {
            return false;
        }
        if (intent == null) {
            return false;
        }
        PackageManager p = context.getPackageManager();
        if (p == null) {
            return false;
        }
        // False when no activity can handle the intent, so callers can avoid a failed start.
        return intent.resolveActivity(p) != null;
    }


    /**
     * An active purchase unlocks premium.
     */
    public static boolean isPremiumUnlocked() {
        return PhUtils.hasActivePurchase();
    }


    // API-related utilities


    public static boolean isSupported() {
        return true;
    }


    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isNotOreo() {
        // True on every API level except 26 exactly; 27 counts as not Oreo.
        return Build.VERSION.SDK_INT != Build.VERSION_CODES.O;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isLegacyApi() {
        // Covers API 22 and below; alignDimension uses the same bound for its 16-pixel rounding.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }


    public static Notification buildNotification(Context context, int titleResId) {
        Notification notification;
        // API 26 and later need a channel; older levels take the compat builder below.
        if (isOreoOrLater()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Each call creates the channel again; creating one with an existing id updates only
            // its name and description, so no duplicate channel appears.
            NotificationChannel notificationChannel =
                    new NotificationChannel(
                            context.getString(R.string.default_notification_channel_id),
                            context.getString(R.string.notification_chanel_name),
                            NotificationManager.IMPORTANCE_DEFAULT);

            // A null sound makes the channel silent.
            notificationChannel.setSound(null, null);

            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(context, notificationChannel.getId())
                    .setSmallIcon(R.mipmap.ic_launcher_notification)
                    .setContentTitle(context.getString(titleResId))
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true);

            Intent i = new Intent(context, MainActivity.class);
            // The tap opens MainActivity as a fresh task, clearing any activities already in that
            // task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);

            // Indeterminate progress, so the 100 and 10 values are ignored and an animated bar
            // shows.
            builder = builder.setContentIntent(contentIntent).setProgress(100, 10, true);
            notification = builder.build();
        } else {
            // The empty channel id is ignored below API 26, which is the only case reaching this
            // branch.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "");

            builder.setSmallIcon(R.mipmap.ic_launcher_notification);

            builder.setContentTitle(context.getString(titleResId));

            builder.setWhen(System.currentTimeMillis());

            builder.setOngoing(true);

            Intent i = new Intent(context, MainActivity.class);

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);

            builder.setContentIntent(contentIntent);
            builder.setProgress(100, 10, true);
            notification = builder.build();
        }

        return notification;
    }


    // Cropper


    public static int[] computeScaledDimensions(int w, int h, int cropMode, double scale, int orientation) {
        // Sizes are scaled by a percent and rounded: w=1080, h=2340 at scale 50 give nw=540,
        // nh=1170.
        double nw = Math.round(w * scale / 100);
        double nh = Math.round(h * scale / 100);

        int ww = alignDimension((int) nw);
        int hh = alignDimension((int) nh);

        // Landscape and portrait force the longer side into width or height; with the example,
        // landscape gives {1170, 540} and portrait {540, 1170} above API 22.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                if (nw > nh) {
                    ww = alignDimension((int) nw);
                    hh = alignDimension((int) nh);
                } else {
                    ww = alignDimension((int) nh);
                    hh = alignDimension((int) nw);
                }
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                if (nh > nw) {
                    ww = alignDimension((int) nw);
                    hh = alignDimension((int) nh);
                } else {
                    ww = alignDimension((int) nh);
                    hh = alignDimension((int) nw);
                }
                break;
            }
            default: {
                // With no fixed orientation, crop mode 1 swaps a wider size into a taller one and
                // crop mode 2 swaps a taller size into a wider one; any other mode keeps the
                // scaled size.
                if (cropMode == 1 && nw > nh
                        || cropMode == 2 && nh > nw) {

                    ww = alignDimension((int) nh);
                    hh = alignDimension((int) nw);
                }
                break;
            }
        }
        return new int[]{ww, hh};
    }


    public static boolean containsInt(int num, int[] list) {
        // Linear scan; an empty array gives false.
        for (int item : list) {
            if (item == num) return true;
        }
        return false;
    }

    public static int alignDimension(int n) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // API 22 and below round to the nearest multiple of 16: 1170/16 = 73.125 gives 1168,
            // 540/16 = 33.75 gives 544.
            return Math.round(n / 16f) * 16;
        }

        // Later levels only snap the listed odd values to the even number between them, e.g. 1365
        // and 1367 both become 1366; every other value passes through unchanged.
        if (containsInt(n, new int[]{1365, 1367})) return 1366;
        if (containsInt(n, new int[]{1227, 1228})) return 1228;
        if (containsInt(n, new int[]{985, 987})) return 986;
        if (containsInt(n, new int[]{853, 855})) return 854;
        if (containsInt(n, new int[]{493, 495})) return 494;
        if (containsInt(n, new int[]{425, 427})) return 426;
        return n;
    }

    public static int[] computeDimensionsForMode(int width, int height, String mode) {
        // Only mode "0" is processed; a non-numeric mode throws NumberFormatException.
        if (Integer.parseInt(mode) != 0) {
            return new int[]{width, height};
        }

        // The current orientation serves as both crop mode and orientation, and at scale 100 only
        // the side swap and alignment change the size.
        int cropMode = Singleton.getInstance().currentOrientation;
        return computeScaledDimensions(width, height, cropMode, 100, cropMode);
    }


    /**
     * Every call builds a fresh request queue with its cache under "volley" in the cache dir and
     * starts its workers before the request is added.
     */
    public static void sendToWatchOwl(Context context, String from, String errMessage, int severity, String apiVersion) {
        BasicNetwork network = new BasicNetwork(new HurlStack());
        File file = new File(context.getCacheDir(), "volley");
        RequestQueue q = new RequestQueue(new DiskBasedCache(file), network);
        q.start();
        // Both listeners only stop the queue, so success or failure of the report is otherwise
        // ignored.
        ErrorReportRequest err = new ErrorReportRequest(Request.Method.POST,
                "https://reports.example/receive.php", response -> {
            q.stop();
        }, error -> {
            q.stop();
        }, severity, from, errMessage, apiVersion);
        q.add(err);
    }

    public static void sendToWatchOwl(Context context, String from, String errMessage, int severity, int retries) {
        // Called from logWarning with retries = 1, so thread starts are tried at most three times
        // (1, 2, 3) before the value 4 ends the chain.
        if (retries > 3) {
            return;
        }
        try {
            // The blocking network setup runs off the calling thread, with the SDK level sent as
            // the API version.
            new Thread(() -> sendToWatchOwl(context, from, errMessage, severity, String.valueOf(Build.VERSION.SDK_INT))).start();
        } catch (Throwable e) {
            logError("ursdebug", e);
            // The warning is logged with async false so it does not trigger another report.
            logWarning(context, "Helper.sendToWatchOwl: thread trying " + (retries + 1), false);
            sendToWatchOwl(context, from, errMessage, severity, retries + 1);
        }
    }


    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // API 23 and later read capabilities of the active network; older levels use the
        // deprecated NetworkInfo types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm == null) {
                return false;
            }
            Network nw = cm.getActiveNetwork();
            NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
            // Only Wi-Fi or cellular transports count; no active network gives null capabilities
            // and false, and other transports such as Ethernet also give false.
            return actNw != null && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
        } else {
            if (cm == null) {
                return false;
            }
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Same rule for old levels: only Wi-Fi or mobile network types count as connected.
            return activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ||
                    activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
        }
    }


    public static void logException(Throwable e) {
        // Logs the message and full stack trace at error level; unlike logError it does not notify
        // ErrorReporter.
        String message;

        if (e != null) {
            message = e.getMessage();
        } else {
            message = "ursdebug" + " exception is null";
        }
        if (message == null) {
            message = "message is null";
        }
        String trace = "";
        if (e != null) {
            // printStackTrace into a StringWriter captures the trace, including causes, as one
            // string.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            trace = sw.toString();
        }
        Log.e("ursdebug", message + "\n" + trace);
    }


    public static void logError(String tag, Throwable e) {
        if (tag == null) {
            // A null tag falls back to a fixed package-style tag.
            tag = "us.drabevan.screen.";
        }

        String message = e != null ? e.getMessage() : "exception is null";

        message = (message == null ? "message is null" : message);
        // Every call reaches ErrorReporter, even with a null throwable; the log line holds only
        // the message, not the trace.
        ErrorReporter.getInstance().report(e);
        Log.e(tag, message);
    }


    public static void logWarning(Context context, String text, boolean async) {
        if (context == null) return;
        if (text == null) return;
        if (async) {
            // Severity 2 with an empty message; the warning text goes in the sender field of the
            // report.
            sendToWatchOwl(context, text, "", 2, 1);
        }
        Log.w("ursdebug", text);
    }


    public static ResolutionOptions getResolutionOptions(Context context) {
        // The two lists stay index-aligned: resolutions[i] pairs with percents[i].
        List<Point> resolutions = new ArrayList<>();
        List<String> percents = new ArrayList<>();

        if (context != null) {
            int[] heights = {2160, 1440, 1080, 800, 768, 720, 540, 480, 360, 240};

            Point screenSize = getScreenSize(context, true);

            // The sorted size puts the long side in x, so aspect is at least 1 and widths follow
            // the long side.
            double aspect = screenSize.x * 1.0 / screenSize.y;
            double heightPercent = screenSize.y * 1.0 / 100;
            for (int h : heights) {
                // Only standard heights up to the shorter side are offered. For 2340x1080 that
                // keeps 1080, 800, 768, 720, 540, 480, 360 and 240, with 1080 mapped to width
                // 2340.
                if (h <= screenSize.y) {
                    int w = alignDimension((int) Math.round(h * aspect));
                    Point p = new Point(w, h);
                    resolutions.add(p);
                    // The label is the height as a percent of the short side, e.g. 720 / 10.8
                    // gives about 66.67.
                    percents.add(String.valueOf(h / heightPercent));
                }
            }
        }

        ResolutionOptions res = new ResolutionOptions();
        res.points = new ArrayList<>();
        res.labels = new ArrayList<>();
        for (int i = 0; i < resolutions.size(); ++i) {
            // 800, 768 and 540 survive only as the first entry, and 720 is dropped at index 1
            // after a leading 768; the example keeps 1080, 720, 480, 360 and 240.
            boolean skip = false;
            if (resolutions.get(i).y == 540) {
                if (i != 0) {
                    skip = true;
                }
            }
            if (resolutions.get(i).y == 768) {
                if (i != 0) {
                    skip = true;
                }
            }
            if (resolutions.get(i).y == 720) {
                if (i == 1) {
                    if (resolutions.get(0).y == 768) {
                        skip = true;
                    }
                }
            }
            if (resolutions.get(i).y == 800) {
                if (i != 0) {
                    skip = true;
                }
            }
            if (!skip) {
                res.points.add(resolutions.get(i));
                res.labels.add(percents.get(i));
            }
        }
        // A fixed first entry labelled "100.0" is prepended ahead of the screen-derived sizes.
        res.points.add(0, new Point(100, 100));
        res.labels.add(0, "100.0");
        if (res.labels.size() > 1) {
            // The label after it becomes "99.0"; in the example that is the full-height 1080
            // entry, whose label was "100.0".
            res.labels.set(1, "99.0");
        }
        return res;
    }


    @Nullable
    public static String readStreamAsString(Context context, InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        // Lines are joined without separators, so "ab\ncd" becomes "abcd"; null comes back only
        // for a null stream.
        StringWriter writer = new StringWriter();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line = bufferedReader.readLine();
            while (line != null) {
                writer.write(line);
                line = bufferedReader.readLine();
            }
        } catch (Throwable e) {
            // On a read error the text read so far is returned.
            logError("ursdebug", e);
        } finally {
            try {
                // The stream is closed in all cases, including the caller's stream on success.
                inputStream.close();
            } catch (Exception e) {
                logError("ursdebug", e);
            }
        }
        return writer.toString();
    }


    @Nullable
    public static Bitmap loadAssetBitmap(@Nullable Context context, String fileName) {
        if (context == null) {
            return null;
        }
        AssetManager mngr = context.getAssets();
        Bitmap bmp = null;
        InputStream is = null;
        // A missing asset is logged and gives null; BitmapFactory also returns null for data it
        // cannot decode.
        try {
            is = mngr.open(fileName);
            bmp = BitmapFactory.decodeStream(is);
        } catch (Throwable e) {
            logError("ursdebug", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable e) {
                logError("ursdebug", e);
            }
        }
        return bmp;
    }


    public static Object jsonToJava(Object value) throws JSONException {
        // Recursively turns org.json values into plain Java: objects become Maps, arrays become
        // Lists, JSONObject.NULL becomes null, and all other values pass through. Example:
        // {"a":[1,null]} becomes a Map with a=[1, null].
        if (value == JSONObject.NULL) {
            return null;
        }
        // Exact class checks, so subclasses of JSONObject or JSONArray are returned unconverted.
        if (isExactClass(value, JSONObject.class)) {
            JSONObject valueJson = (JSONObject) value;
            Map<String, Object> valueMap = new HashMap<>();

            Iterator<String> keys = valueJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The HashMap does not keep the JSON key order.
                valueMap.put(key, jsonToJava(valueJson.get(key)));
            }
            return valueMap;
        } else if (isExactClass(value, JSONArray.class)) {
            return jsonArrayToList((JSONArray) value);
        } else {
            return value;
        }
    }


    public static boolean isExactClass(Object object, Class<?> klass) {
        if (object == null) {
            return false;
        }
        // Exact class match, not instanceof: a subclass instance gives false.
        return klass == object.getClass();
    }


    public static List jsonArrayToList(JSONArray value) throws JSONException {
        // The list is presized to the array length; each element goes through jsonToJava, so
        // nesting is converted too.
        List valueList = new ArrayList(value.length());
        for (int i = 0; i < value.length(); i++) {
            valueList.add(jsonToJava(value.get(i)));
        }
        return valueList;
    }


    public static void deleteRecursively(File file) throws IOException {
        // A path that does not exist is a no-op; a plain file throws IllegalArgumentException, so
        // only directories can be passed.
        if (file.exists()) {
            if (!file.exists()) {
                throw new IllegalArgumentException(file + " does not exist");
            }
            if (!file.isDirectory()) {
                throw new IllegalArgumentException(file + " is not a directory");
            }
            IOException exception = null;
            // Deletion goes on after a failed child; only the last IOException is kept and
            // rethrown, before the directory itself is removed.
            for (File child : file.listFiles()) {
                try {
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    } else if (!child.delete()) {
                        throw new IOException("File " + child + " unable to be deleted.");
                    }
                } catch (IOException ex) {
                    exception = ex;
                }
            }
            if (exception != null) {
                throw exception;
            }
            // The directory is deleted only after all children were removed without error.
            if (!file.delete()) {
                throw new IOException("Directory " + file + " unable to be deleted.");
            }
        }
    }


    public static String replaceExtension(String fileName, String newExt) {
        // Cuts at the last dot anywhere in the string: ("a.b.mp4", "png") gives "a.b.png"; a name
        // with no dot gets ".png" appended.
        String nameWithoutExt = fileName.contains(".")
                ? fileName.substring(0, fileName.lastIndexOf('.'))
                : fileName;
        return nameWithoutExt + "." + newExt;
    }


    public static File[] getRecordingDirs(Context context) {
        // The external storage folder is always first; the Movies folder is added only when a
        // removable volume is present.
        File defaultDir = new File(Environment.getExternalStorageDirectory(), "RecScreenRecorder");
        if (isStoragePathValid(context)) {
            File moviesDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "RecScreenRecorder");
            return new File[]{defaultDir, moviesDir};
        }
        return new File[]{defaultDir};
    }


    // Picks a free "<name><suffix>[n].mp4" file next to the recordings, on the SD card unless internal storage is chosen
    public static File getUniqueOutputFile(Context context, String storage, String sourcePath, String suffix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "RecScreenRecorder");
        // The default storage choice keeps the external storage folder; any other choice moves the
        // file to the removable volume's app files folder, when that volume exists.
        if (!TextUtils.equals(storage, PreferenceHelper.getInstance(context).getDefaultStorage())
                && isStoragePathValid(context)) {
            dir = new File(getAppExternalFilesPath(context), "RecScreenRecorder");
        }
        String name = new File(sourcePath).getName();
        // Drops the last four characters, taken as ".mp4"; a name shorter than four characters
        // makes substring throw.
        String baseName = name.substring(0, name.length() - 4);
        if (baseName.contains(suffix)) {
            // Any existing suffix is cut at its first occurrence so repeated edits do not stack;
            // an empty suffix empties the base name, since every string contains it at index 0.
            baseName = baseName.substring(0, baseName.indexOf(suffix));
        }
        File file = new File(dir, baseName + suffix + ".mp4");
        // Trace with base "rec" and suffix "_trim": "rec_trim.mp4", then "rec_trim1.mp4",
        // "rec_trim2.mp4" until a free name is found.
        int seq = 1;
        while (file.exists()) {
            file = new File(dir, baseName + suffix + seq + ".mp4");
            seq++;
        }
        return file;
    }


    public static Point getScreenSize(Context context, boolean sorted) {
        // Returns (0, 0) when there is no context or window service, so callers get zero sizes
        // instead of an exception.
        Point result = new Point(0, 0);
        if (context == null) {
            return result;
        }
        Object windowService = context.getSystemService(Context.WINDOW_SERVICE);
        if (windowService == null) {
            return result;
        }
        WindowManager manager = (WindowManager) windowService;
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        int width = 0;
        int height = 0;
        try {
            // Display metrics give the usable size; they remain the result if the reflective call
            // below fails.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        } catch (Throwable e) {
            logError("ursdebug", e);
        }
        try {
            // getRealSize, called by reflection, gives the full physical size including system
            // bars and overrides the metrics values when it succeeds.
            Class<?> c =
                    Class.forName("android.view.Display");
            Method method = c.getMethod("getRealSize", Point.class);
            method.invoke(display, size);
            width = size.x;
            height = size.y;
        } catch (Throwable e) {
            logError("ursdebug", e);
        }
        // With sorted, x always holds the longer side and y the shorter, whatever the rotation.
        if (!sorted) {
            result.x = width;
            result.y = height;
        } else if (width > height) {
            result.x = width;
            result.y = height;
        } else {
            result.x = height;
            result.y = width;
        }
        return result;
    }


    /**
     * Returns "<removable volume>/.../us.drabevan.screen/files", cut from the first removable cache dir
     * at the package name. Without a removable volume or a context, the sentinel string checked by
     * isStoragePathValid comes back.
     */
    public static String getAppExternalFilesPath(@Nullable Context context) {
        if (context == null) {
            return "<>:\"/\\|?*";
        }

        // The first removable directory in the returned order wins; a null entry is skipped.
        File[] externalCacheDirs = context.getExternalCacheDirs();
        if (externalCacheDirs != null && externalCacheDirs.length > 0) {
            for (File dir : externalCacheDirs) {
                if (dir != null) {
                    boolean removable = false;
                    try {
                        // isExternalStorageRemovable throws for paths it does not know; that
                        // counts as not removable.
                        removable = Environment.isExternalStorageRemovable(dir);
                    } catch (Throwable e) {
                        logError("ursdebug", e);
                    }

                    if (removable) {
                        String cacheDir = dir.getPath();
                        if (cacheDir.contains("us.drabevan.screen")) {
                            // Keeps the text before the package-name folder, so
                            // ".../Android/data/<package>/cache" becomes
                            // ".../Android/data/<package>/files".
                            cacheDir = cacheDir.split("us.drabevan.screen")[0];
                        }
                        File baseDir = new File(cacheDir, "us.drabevan.screen");
                        File res = new File(baseDir, "files");
                        if (!res.exists()) {
                            try {
                                // mkdir makes only the last level; the path is returned whether or
                                // not it was created.
                                res.mkdir();
                            } catch (Throwable e) {
                                logError("ursdebug", e);
                            }
                        }
                        return res.getAbsolutePath();
                    }
                }
            }
        }
        return "<>:\"/\\|?*";
    }

    public static void copyStreamToFile(Context context, InputStream in, File fileDest) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileDest);
            byte[] buffer = new byte[1024];
            int sz = 0;
            // Copies in 1 KB chunks until read returns -1 (or 0); errors are logged, not thrown.
            while ((sz = in.read(buffer)) > 0) {
                out.write(buffer, 0, sz);
            }
        } catch (Exception e) {
            logError("ursdebug", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                // Both streams are closed here, including the caller's input stream.
                in.close();
            } catch (Throwable e) {
                logError("ursdebug", e);
            }
        }
    }

    public static String removeExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Uses the last dot: "a.b.mp4" gives "a.b"; a name with no dot is returned unchanged and
        // null gives null.
        int pos = fileName.lastIndexOf(".");
        if (pos == -1) {
            return fileName;
        }
        return fileName.substring(0, pos);
    }


    public static File getVideoFile(String sub) {
        // A null name gives "video" with no extension.
        String fileName = sub != null ? sub + ".mp4" : "video";

        File rec = new File(baseDir, "RecScreenRecorder");
        if (!rec.exists()) {
            // Null when the folder cannot be created or cannot be written to.
            if (!rec.mkdirs()) {
                return null;
            }
        }
        if (!rec.canWrite()) {
            return null;
        }
        return new File(rec, fileName);
    }


    @Nullable
    public static String formatCurrentDate(SimpleDateFormat sdf) {
        String dateString = null;
        GregorianCalendar cc = new GregorianCalendar();
        try {
            // A formatting failure is reported and gives null.
            dateString = sdf.format(cc.getTime());
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
        return dateString;
    }


    public static void cancelToast() {
        // Cancels only the toast kept in the shared field.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }


    @Nullable
    public static File createVideoFile(String baseDir) {
        // Stored before getVideoFile runs, since getVideoFile reads this field.
        ScreenRecorderHelper.baseDir = baseDir;

        // The name comes from the current minute, so two recordings in the same minute collide.
        String dateString = formatCurrentDate(new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US));
        File file = getVideoFile(dateString);
        if (file == null) {
            return null;
        }
        boolean found = file.exists();
        if (found) {
            // On a collision a quoted letter 'a' to 'z' is appended to the pattern, giving up to
            // 26 further names; a null file keeps the loop going.
            for (char c = 'a'; found && c <= 'z'; c = (char) (c + 1)) {
                dateString = formatCurrentDate(new SimpleDateFormat("yyyy-MM-dd_HH-mm'" + c + "'", Locale.US));
                file = getVideoFile(dateString);
                found = file == null || file.exists();
            }
        }
        // Null when every letter was taken or the folder is unusable.
        if (file != null && file.exists()) {
            return null;
        }
        return file;
    }


    public static File getThumbnailFile(String videoName, Context context, String ext) {
        if (videoName == null) {
            return null;
        }
        if (context == null) {
            return null;
        }
        // The thumbnail keeps the video name with its extension swapped, and lives in the app's
        // private thumbnail directory.
        String thumbnailName = replaceExtension(videoName, ext);
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        // retrieve the directory
        File directory = cw.getDir("thumbnailDir", Context.MODE_PRIVATE);
        return new File(directory, thumbnailName);
    }


    public static File saveBitmapToThumbnail(Context application, Bitmap bitmap, String videoPath, Context context) {
        // Null for a null bitmap or missing context or name; otherwise the file is returned even
        // if writing it failed, since errors are only logged.
        File file = null;
        if (bitmap == null) {
            return null;
        }
        file = getThumbnailFile(videoPath, context, "png");
        if (file == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);

            // use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Throwable e) {
            logError("ursdebug", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Throwable e) {
                logError("ursdebug", e);
            }
        }
        return file;
    }


    public static void saveBitmapToFile(@Nullable Context context, Bitmap bitmap, File file) {
        // Writes PNG, whose quality setting is ignored; failures are only logged, so callers
        // cannot tell whether the file was written.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);

            // use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Throwable e) {
            logError("ursdebug", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (Throwable e) {
                logError("ursdebug", e);
            }
        }
    }
}

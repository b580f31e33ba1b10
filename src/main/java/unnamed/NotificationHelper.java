/*
 * Reports whether the app may post notifications. On Android N and later it asks
 * NotificationManager directly. Before that it reads the notification app-op through reflection on
 * AppOpsManager, and any failure of that lookup counts as enabled.
 */
package unnamed;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

public final class NotificationHelper {

  //region Fields
  public final Context context;
  public final NotificationManager notificationManager;
  //endregion

  static {
    new HashSet<String>();
  }


  //region Constructors
  public NotificationHelper(Context context) {
    this.context = context;
    // Fetched once here and used only on the N-and-later path.
    notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
  }
  //endregion


  //region Instance Methods
  public boolean areNotificationsEnabled() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return notificationManager.areNotificationsEnabled();
    } else {
      // Older releases have no public API, so the notification app-op is queried through reflection.
      AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      ApplicationInfo appInfo = context.getApplicationInfo();
      String pkg = context.getApplicationContext().getPackageName();
      int uid = appInfo.uid;
      try {
        Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
        Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
        Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
        // OP_POST_NOTIFICATION is a static field, so the argument passed to get is ignored and the
        // call yields the op's int code.
        int value = (Integer) opPostNotificationValue.get(Integer.class);
        // Only MODE_ALLOWED counts as enabled; every other mode returns false.
        return ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
      } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException e) {
        // If a member is missing or the call fails, the check cannot run, and notifications are
        // assumed to be enabled.
        return true;
      }
    }
  }
  //endregion
}

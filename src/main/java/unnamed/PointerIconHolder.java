/*
 * Wraps a pointer icon as a plain Object; create looks up the system icon for the given type on
 * Android N (API 24) and later, and wraps null on earlier versions.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.PointerIcon;

public final class PointerIconHolder {
  public Object icon;

  public PointerIconHolder(Object icon) {
    this.icon = icon;
  }

  public static PointerIconHolder create(Context context, int type) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return new PointerIconHolder(PointerIcon.getSystemIcon(context, type));
    }
    return new PointerIconHolder(null);
  }
}

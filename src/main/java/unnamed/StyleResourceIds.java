/*
 * Fixed int ids for style resources, kept as compile-time constants that javac copies into each
 * class reading them, so changed values need dependent classes recompiled.
 */
package unnamed;

public final class StyleResourceIds {
    /**
     * Values rise down the list but are not consecutive.
     */
    public final static int TextAppearance_Compat_Notification = 2131820921;
    public final static int TextAppearance_Compat_Notification_Info = 2131820922;
    public final static int TextAppearance_Compat_Notification_Line2 = 2131820924;
    public final static int TextAppearance_Compat_Notification_Time = 2131820927;
    public final static int TextAppearance_Compat_Notification_Title = 2131820929;
    public final static int Widget_Compat_NotificationActionContainer = 2131821157;
    public final static int Widget_Compat_NotificationActionText = 2131821158;
    public final static int Widget_Support_CoordinatorLayout = 2131821265;
}

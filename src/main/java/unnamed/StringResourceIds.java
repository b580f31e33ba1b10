/*
 * Holds fixed int ids for string resources, grouped by name prefix with gaps between groups. As
 * static final ints with constant initializers they are compile-time constants, so javac copies
 * the values into every class that reads them, and a change here only reaches those classes after
 * they are recompiled.
 */
package unnamed;

public final class StringResourceIds {
    /**
     * Each id in this block is one more than the one before it, with no gaps: 27 entries from
     * 2131755009 to 2131755035.
     */
    public final static int abc_action_bar_home_description = 2131755009;
    public final static int abc_action_bar_up_description = 2131755010;
    public final static int abc_action_menu_overflow_description = 2131755011;
    public final static int abc_action_mode_done = 2131755012;
    public final static int abc_activity_chooser_view_see_all = 2131755013;
    public final static int abc_activitychooserview_choose_application = 2131755014;
    public final static int abc_capital_off = 2131755015;
    public final static int abc_capital_on = 2131755016;
    public final static int abc_menu_alt_shortcut_label = 2131755017;
    public final static int abc_menu_ctrl_shortcut_label = 2131755018;
    public final static int abc_menu_delete_shortcut_label = 2131755019;
    public final static int abc_menu_enter_shortcut_label = 2131755020;
    public final static int abc_menu_function_shortcut_label = 2131755021;
    public final static int abc_menu_meta_shortcut_label = 2131755022;
    public final static int abc_menu_shift_shortcut_label = 2131755023;
    public final static int abc_menu_space_shortcut_label = 2131755024;
    public final static int abc_menu_sym_shortcut_label = 2131755025;
    public final static int abc_prepend_shortcut_label = 2131755026;
    public final static int abc_search_hint = 2131755027;
    public final static int abc_searchview_description_clear = 2131755028;
    public final static int abc_searchview_description_query = 2131755029;
    public final static int abc_searchview_description_search = 2131755030;
    public final static int abc_searchview_description_submit = 2131755031;
    public final static int abc_searchview_description_voice = 2131755032;
    public final static int abc_shareactionprovider_share_with = 2131755033;
    public final static int abc_shareactionprovider_share_with_application = 2131755034;
    public final static int abc_toolbar_collapse_description = 2131755035;

    /**
     * Standalone ids sit far apart in value; their order here follows ascending value.
     */
    public final static int copy = 2131755098;

    public final static int expand_button_title = 2131755125;

    public final static int not_set = 2131755222;

    public final static int preference_copied = 2131755241;

    /**
     * Though listed together, these five ids are not consecutive except the last pair, which
     * differ by one.
     */
    public final static int search_menu_title = 2131755284;
    public final static int status_bar_notification_info_overflow = 2131755367;
    public final static int summary_collapsed_preference_list = 2131755382;
    public final static int v7_preference_off = 2131755393;
    public final static int v7_preference_on = 2131755394;
}

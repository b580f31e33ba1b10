/*
 * Holds int constants named after attributes for fast scrolling, font providers and font style,
 * list layout, alpha and a ttc index, so other code can look them up by name.
 */
package unnamed;

public final class AttrIds {
    public static final int alpha = 2130968623;
    public static final int fastScrollEnabled = 2130968889;
    public static final int fastScrollHorizontalThumbDrawable = 2130968890;
    public static final int fastScrollHorizontalTrackDrawable = 2130968891;
    public static final int fastScrollVerticalThumbDrawable = 2130968892;
    public static final int fastScrollVerticalTrackDrawable = 2130968893;
    public static final int font = 2130968896;
    public static final int fontProviderAuthority = 2130968898;
    public static final int fontProviderCerts = 2130968899;
    public static final int fontProviderFetchStrategy = 2130968900;
    public static final int fontProviderFetchTimeout = 2130968901;
    public static final int fontProviderPackage = 2130968902;
    public static final int fontProviderQuery = 2130968903;
    public static final int fontStyle = 2130968904;
    public static final int fontVariationSettings = 2130968905;
    public static final int fontWeight = 2130968906;
    public static final int layoutManager = 2130968981;
    /**
     * Set in the static block rather than inline, so unlike its neighbours it is not a
     * compile-time constant: other classes read it at run time instead of having the number copied
     * in when they are compiled.
     */
    public static final int recyclerViewStyle;
    public static final int reverseLayout = 2130969152;
    public static final int spanCount = 2130969189;
    public static final int stackFromEnd = 2130969195;
    public static final int ttcIndex = 2130969330;

    static {
        recyclerViewStyle = 2130969151;
    }
}

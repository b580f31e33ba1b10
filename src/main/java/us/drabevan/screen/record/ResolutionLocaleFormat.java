/*
 * Holds only a private Locale field, with no methods or constructors of its own.
 */
package us.drabevan.screen.record;

import java.util.Locale;

public class ResolutionLocaleFormat {
    private Locale mLocale;
}

/*
 * Builds typefaces through one implementation picked by platform version when the class loads. It
 * creates them from font family entries or single font files and keeps each non-null result in a
 * 16-entry LRU cache keyed by resource package, id and style. It also derives weighted variants
 * from a base typeface. Family entries that list files go through FontProvider.getFontSync. All
 * other entries and single files go to the chosen implementation.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.collection.LruCache;

/**
 * Helper for accessing features in {@link Typeface}.
 */
@SuppressLint("NewApi")
public class TypefaceCompat {
    /**
     * Set once in the static block below and shared by all creation methods.
     */
    public static TypefaceCompatImpl IMPL;

    /**
     * Cache of created typefaces, keyed by package name, resource id and style.
     */
    public static final LruCache<String, Typeface> sTypefaceCache = new LruCache<>(16);

    static {
        if (Build.VERSION.SDK_INT >= 29) {
            IMPL = new TypefaceCompatApi29Impl();
        } else if (Build.VERSION.SDK_INT >= 28) {
            IMPL = new TypefaceCompatApi28Impl();
        } else if (Build.VERSION.SDK_INT >= 26) {
            IMPL = new TypefaceCompatApi26Impl();
        } else {
            // On API 24 and 25, the API 24 implementation is used only if its reflective method
            // was found; otherwise a warning is logged and the base implementation is used. Below
            // 24 the base implementation is always chosen.
            boolean api24Usable = false;
            if (Build.VERSION.SDK_INT >= 24) {
                if (TypefaceCompatApi24Impl.sPrivateMethod == null) {
                    Log.w("TypefaceCompatApi24Impl",
                            "Unable to collect necessary private methods.Fallback to legacy implementation.");
                }
                api24Usable = TypefaceCompatApi24Impl.sPrivateMethod != null;
            }
            if (api24Usable) {
                IMPL = new TypefaceCompatApi24Impl();
            } else {
                IMPL = new TypefaceCompatBaseImpl();
            }
        }
    }

    /**
     * Returns a cache key of the form packageName-id-style.
     */
    public static String createResourceKey(Resources resources, int id, int sourceIndex) {
        // For example, id 42 with style 1 gives "<package>-42-1". Callers pass the style as
        // sourceIndex.
        return resources.getResourcePackageName(id) + "-" + id + "-" + sourceIndex;
    }

    public static Typeface createFromFamily(Context context, FontFamilyEntry familyEntry,
                                             Resources resources, int id, int style, FontResultCallback fontCallback, Handler handler, boolean isRequestFont) {
        Typeface typeface;

        // Any entry that is not a files entry is cast to a resource entry, so other subtypes throw
        // ClassCastException.
        if (familyEntry instanceof FontFamilyFilesEntry) {
            FontFamilyFilesEntry filesEntry = (FontFamilyFilesEntry) familyEntry;
            boolean isBlockingFetch;
            int timeout;
            // A request font blocks only for fetch strategy 0 and uses the entry's own timeout.
            // Otherwise the fetch blocks only when there is no callback, and the timeout is -1.
            if (isRequestFont) {
                // Fetch strategy 0 blocks until the font is loaded.
                isBlockingFetch = filesEntry.fetchStrategy == 0;
                timeout = filesEntry.timeoutMs;
            } else {
                isBlockingFetch = fontCallback == null;
                timeout = -1;
            }
            typeface = FontProvider.getFontSync(context, filesEntry.entries, fontCallback, handler,
                    isBlockingFetch, timeout, style);
        } else {
            typeface = IMPL.createFromFontFamilyFilesResourceEntry(context,
                    (FontFamilyFilesResourceEntry) familyEntry, resources, style);
            if (fontCallback != null) {
                if (typeface != null) {
                    fontCallback.callbackSuccessAsync(typeface, handler);
                } else {
                    // When the implementation returns null, the callback gets failure code -3;
                    // both outcomes are delivered through the given handler.
                    fontCallback.callbackFailAsync(-3, handler);
                }
            }
        }
        // Only successful results are cached, keyed by the resource id and the requested style.
        if (typeface != null) {
            sTypefaceCache.put(createResourceKey(resources, id, style), typeface);
        }
        return typeface;
    }

    public static Typeface createFromFile(Context context,
                                             Resources resources, int resId, String path, int style) {
        Typeface typeface = IMPL.createFromResourcesFontFile(context, resources, resId, path, style);
        if (typeface != null) {
            sTypefaceCache.put(createResourceKey(resources, resId, style), typeface);
        }
        return typeface;
    }

    public static Typeface createWeightStyle(Context context, Typeface base, int weight) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // A null base counts as not italic.
        boolean italic = base != null && base.isItalic();
        if (Build.VERSION.SDK_INT >= 28) {
            return Typeface.create(base, weight, italic);
        }
        // Before API 28 the weight is reduced to bold or normal at the 600 threshold, with italic
        // added as a flag. For example, 500 gives NORMAL, and 700 on an italic base gives BOLD |
        // ITALIC.
        return Typeface.create(base, (weight >= 600 ? Typeface.BOLD : Typeface.NORMAL)
                | (italic ? Typeface.ITALIC : 0));
    }
}

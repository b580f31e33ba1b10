/*
 * Handles load events for native ads that wait in the activity's nativeAds list and load one after
 * another. A failure destroys the failed ad, puts a fresh ad in its slot and loads the next one.
 * Once per handler it also posts adLoadRunnable on the main thread after 35 seconds, but only
 * while SimpleMainActivity.active is set. A success removes the ad from the waiting list, adds it
 * to the adapter's nativeAds and attaches it to the matching ad placeholder in the adapter's
 * items. The next waiting ad is then loaded, so each event moves the chain forward one step.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import us.drabevan.screen.MainActivity;
import us.drabevan.screen.SimpleMainActivity;

public class NativeAdListener extends NativeAdEventListener {
    // InMobi native placement id.
    private static final long NATIVE_PLACEMENT_ID = 0L;

    public final MainActivity context;

    public NativeAdListener(MainActivity context) {
        this.context = context;
    }

    @Override public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
        AppLogUtils.logWarning(context, "InMobiNative: onAdLoadFailed " + inMobiAdRequestStatus.getMessage() + " " + inMobiAdRequestStatus.getStatusCode(), false);

        // While the flag is false, a failure is only logged: nothing is replaced, loaded or
        // scheduled.
        if (SimpleMainActivity.active) {
            if (context.nativeAds != null && context.nativeAds.size() > 0) {
                int index = context.nativeAds.indexOf(inMobiNative);
                if (index >= 0) {
                    final InMobiNative nativeAd = context.nativeAds.get(index);
                    nativeAd.destroy();

                    // The fresh ad keeps the failed one's slot, so the list's size and order stay
                    // the same; only the following entry is loaded now.
                    context.nativeAds.set(index, new InMobiNative(context, NATIVE_PLACEMENT_ID, new NativeAdListener(context)));
                    index++;
                    if (index < context.nativeAds.size()) {
                        context.nativeAds.get(index).load();
                    }
                }
            }

            // The delayed task is scheduled only when no handler exists yet; while one is set,
            // later failures add no more retries.
            if (context.adHandler == null) {
                context.adHandler = new Handler(Looper.getMainLooper());
                context.adHandler.postDelayed(context.adLoadRunnable, 35000L);
            }
        }
    }

    @Override public void onAdLoadSucceeded(InMobiNative inMobiNative) {
        // With a null or empty waiting list, the loaded ad is dropped: the adapter is not updated
        // and no further load starts.
        if (context.nativeAds == null || context.nativeAds.isEmpty()) {
            return;
        }

        // The index is read before removal, and the next ad then stands at it. It stays -1 when
        // the ad is not in the list, and then nothing further is loaded below.
        int index = context.nativeAds.indexOf(inMobiNative);
        context.nativeAds.remove(inMobiNative);

        new StringBuilder("onAdLoadSucceeded ").append(inMobiNative.getAdTitle()).toString();

        ScreenAdapter adapter = context.videoAdapter;
        if (adapter != null) {
            if (adapter.nativeAds == null) {
                adapter.nativeAds = new ArrayList<>();
            }
            AppLogUtils.logDebug("showNativeAd mInMobiAds size=" + adapter.nativeAds.size());

            // Counts the ad placeholder items currently in the adapter's list.
            int totalAds = 0;
            CopyOnWriteArrayList<BaseItem> items = adapter.videos;
            if (items != null && !items.isEmpty()) {
                for (BaseItem item : adapter.videos) {
                    if (item.isAd()) {
                        totalAds++;
                    }
                }
            }

            AppLogUtils.logDebug("ScreenAdapter: mInMobiAds=" + adapter.nativeAds.size() + " totalAds=" + totalAds);

            // When the adapter already holds at least as many ads as there are placeholders, the
            // held ads are cleared and the new ad starts a fresh round. For example, with 3
            // placeholders and 3 held ads, the list is emptied and the new ad becomes the first
            // again.
            if (adapter.nativeAds.size() >= totalAds) {
                adapter.nativeAds.clear();
            }

            if (adapter.nativeAds == null) {
                adapter.nativeAds = new ArrayList<>();
            }

            AppLogUtils.logDebug("insertAdMobiAds, mInMobiAds = " + adapter.nativeAds.size());
            adapter.nativeAds.add(inMobiNative);

            items = adapter.videos;

            // Counts placeholders in order and stops at the one whose ordinal equals the number of
            // held ads. For example, with 2 held ads after the add, the second placeholder gets
            // the newest ad. cachedAdView is cleared on every placeholder passed up to and
            // including that one.
            int index2 = 0;
            if (items != null && !items.isEmpty()) {
                for (BaseItem item : adapter.videos) {
                    if (item.isAd()) {
                        index2++;
                        item.cachedAdView = null;

                        new StringBuilder("insertAdMobiAds, need to insert at ").append(adapter.videos.indexOf(item)).toString();

                        if (index2 == adapter.nativeAds.size()) {
                            item.nativeAd = adapter.nativeAds.get(adapter.nativeAds.size() - 1);

                            // Incremented once for each ad attached to a placeholder.
                            adapter.pendingCount++;
                            new StringBuilder("insertAdMobiAds, inserted by ").append(adapter.videos.indexOf(item)).toString();
                            adapter.notifyItemChanged(adapter.videos.indexOf(item));
                            break;
                        } else if (index2 >= adapter.nativeAds.size()) {
                            break;
                        }
                    }
                }
            }
        }

        if (context.nativeAds != null && context.nativeAds.size() > 0 && index >= 0 && index < context.nativeAds.size()) {
            context.nativeAds.get(index).load();
        }

    }
}

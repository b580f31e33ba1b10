/*
 * Configures the Premium Helper library from app resources and wraps its calls in static helpers
 * for the rest of the app. initialize copies ad unit ids, the main SKU, layouts, rate-dialog
 * settings and legal links into a PremiumHelperConfiguration builder, checks the result, and
 * creates the shared PremiumHelper instance once. Most other methods get that instance through
 * PremiumHelper.a.a() and forward ads, rating, consent, support, sharing and premium-offer
 * requests to it. The interstitial helpers first ask hasActivePurchase and do nothing for a buyer.
 */
package us.drabevan.screen.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zipoapps.ads.config.AdManagerConfiguration;
import com.zipoapps.premiumhelper.Preferences;
import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.premiumhelper.configuration.Configuration;
import com.zipoapps.premiumhelper.configuration.a;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;
import com.zipoapps.premiumhelper.performance.StartupPerformanceTracker;
import com.zipoapps.premiumhelper.ui.rate.RateHelper;
import com.zipoapps.premiumhelper.ui.rate.f;
import com.zipoapps.premiumhelper.ui.relaunch.RelaunchCoordinator;
import com.zipoapps.premiumhelper.util.ContactSupport;
import com.zipoapps.premiumhelper.util.PremiumHelperUtils;

import java.util.HashMap;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

import unnamed.FullScreenAdCallback;
import kotlin.jvm.internal.Intrinsics;
import unnamed.PermissionUtils;
import unnamed.RateCallback;
import kotlin.text.StringsKt;

import us.drabevan.screen.MainActivity;
import us.drabevan.screen.R;

public class PhUtils {

    /**
     * Source strings for showPremiumOffering, naming the settings entry or the toolbar icon as the
     * place the offer was opened from.
     */
    public static final String SOURCE_SETTINGS_REMOVE_ADS = "settings-remove-ads";
    public static final String SOURCE_TOOLBAR_UPGRADE = "toolbar-upgrade-icon";

    /**
     * Reads every ad unit id from string resources. The exit banner and exit native slots reuse
     * the regular banner and native ids, so changing either resource changes both slots.
     */
    private static AdManagerConfiguration getAdMobConfig(Context ctx) {
        AdManagerConfiguration.Builder builder = new AdManagerConfiguration.Builder();
        builder.bannerAd(ctx.getString(R.string.ad_banner_unit_id));
        builder.interstitialAd(ctx.getString(R.string.ad_interstitial_unit_id));
        builder.rewardedAd(ctx.getString(R.string.ad_rewarded_unit_id));
        builder.nativeAd(ctx.getString(R.string.ad_native_unit_id));
        builder.exitBannerAd(ctx.getString(R.string.ad_banner_unit_id));
        builder.exitNativeAd(ctx.getString(R.string.ad_native_unit_id));

        return builder.build();
    }

    /**
     * Fills a rate-dialog builder with the STARS type, VALIDATE_INTENT mode, a main_color style,
     * the value 3 and both support emails, then resolves it into an f. A null type falls back to
     * THUMBSUP and a null mode to VALIDATE_INTENT. A missing style throws, and so do blank support
     * emails unless the type is THUMBSUP.
     */
    private static f getRateConfig(Context ctx) {
        f.a rateConfigBuilder = new f.a();
        rateConfigBuilder.a = Configuration.RateDialogType.STARS;
        RateHelper.RateMode defaultMode = RateHelper.RateMode.VALIDATE_INTENT;
        rateConfigBuilder.b = defaultMode;
        f.b.a rateStyleConfigBuilder = new f.b.a();
        // The chained assignment stores the color resource in the style builder and also uses it
        // as the first style argument. The other style arguments keep whatever new f.b.a() left in
        // them.
        int mainColor = rateStyleConfigBuilder.a = R.color.main_color;
        rateConfigBuilder.c = new f.b(mainColor, rateStyleConfigBuilder.b, rateStyleConfigBuilder.c,
                rateStyleConfigBuilder.d, rateStyleConfigBuilder.e, rateStyleConfigBuilder.f);
        rateConfigBuilder.f = 3;

        String appMail = ctx.getString(R.string.support_email);
        rateConfigBuilder.d = appMail;
        String appVipMail = ctx.getString(R.string.support_email_premium);
        rateConfigBuilder.e = appVipMail;

        // Build the rate dialog configuration, falling back to defaults where nothing was set
        Configuration.RateDialogType dialogType = rateConfigBuilder.a;
        Configuration.RateDialogType resolvedType = dialogType == null ? Configuration.RateDialogType.THUMBSUP : dialogType;
        RateHelper.RateMode builderMode = rateConfigBuilder.b;
        RateHelper.RateMode resolvedMode = builderMode == null ? defaultMode : builderMode;
        f.b style = rateConfigBuilder.c;
        if (style == null) {
            throw new IllegalStateException("Rate dialog style is mandatory");
        }
        f.c supportEmails;
        // The test uses the builder's unresolved type. With STARS set above it always runs, so a
        // blank support_email or support_email_premium resource throws at startup.
        if (dialogType != Configuration.RateDialogType.THUMBSUP) {
            String supportEmail = rateConfigBuilder.d;
            String supportEmailVip;
            if (supportEmail == null || StringsKt.isBlank(supportEmail)
                    || (supportEmailVip = rateConfigBuilder.e) == null || StringsKt.isBlank(supportEmailVip)) {
                throw new IllegalStateException("Support emails are mandatory when rate type is : " + resolvedType.name());
            }
            supportEmails = new f.c(rateConfigBuilder.d, rateConfigBuilder.e);
        } else {
            supportEmails = null;
        }
        return new f(resolvedType, resolvedMode, style, supportEmails, rateConfigBuilder.f, rateConfigBuilder.g);
    }

    /**
     * Builds the configuration, with string values in builder.b keyed by each Configuration
     * entry's a field, then checks it and creates the PremiumHelper instance. The first failed
     * check throws IllegalArgumentException before any instance exists.
     */
    @SuppressLint("InvalidPremiumHelperConfiguration")
    public static void initialize(final Application application) {
        PremiumHelperConfiguration.a builder = new PremiumHelperConfiguration.a(0);
        // Required: the null check below throws with a message that calls this mainActivityClass.
        builder.i = MainActivity.class;

        builder.b.put(Configuration.k.a, application.getString(R.string.main_sku));

        // Each of the three layout arrays must be non-empty unless builder.l is true, or the
        // checks below throw.
        builder.d = new int[]{R.layout.activity_start_like_pro_x_to_close};
        builder.g = new int[]{R.layout.activity_relaunch_premium};
        builder.h = new int[]{R.layout.activity_relaunch_premium_one_time};

        // Copies the resolved rate settings into the builder. A null mode, null emails or a null
        // value in either Integer field leaves the matching key unset.
        f premiumHelperConfiguration =
            getRateConfig(application);
        builder.b.put(Configuration.o0.a, premiumHelperConfiguration.a.name());
        builder.m = premiumHelperConfiguration.c;
        RateHelper.RateMode rateMode = premiumHelperConfiguration.b;
        if (rateMode != null) {
            builder.b.put(Configuration.w.a, rateMode.name());
        }
        f.c supportEmails = premiumHelperConfiguration.d;
        if (supportEmails != null) {
            builder.a(Configuration.p0, supportEmails.a);
            builder.a(Configuration.q0, supportEmails.b);
        }
        if (premiumHelperConfiguration.f != null) {
            builder.c = premiumHelperConfiguration.f.intValue();
        }
        if (premiumHelperConfiguration.e != null) {
            builder.b.put(Configuration.v.a, String.valueOf(premiumHelperConfiguration.e.intValue()));
        }

        // Admob configuration
        AdManagerConfiguration adMobConfig = getAdMobConfig(application);
        String banner = adMobConfig.getBanner();
        // Null ad ids are stored as empty strings, while the interstitial id is stored as
        // returned. The check below throws only when the banner and interstitial ids are both null
        // or empty.
        builder.b.put(Configuration.n.a, banner == null ? "" : banner);
        builder.b.put(Configuration.o.a, adMobConfig.getInterstitial());
        String nativeAd = adMobConfig.getNative();
        builder.b.put(Configuration.p.a, nativeAd == null ? "" : nativeAd);
        String rewarded = adMobConfig.getRewarded();
        builder.b.put(Configuration.q.a, rewarded == null ? "" : rewarded);
        String exitBanner = adMobConfig.getExit_banner();
        builder.b.put(Configuration.r.a, exitBanner == null ? "" : exitBanner);
        String exitNative = adMobConfig.getExit_native();
        builder.b.put(Configuration.s.a, exitNative == null ? "" : exitNative);
        List<String> testAdvertisingIds = adMobConfig.getTestAdvertisingIds();
        if (testAdvertisingIds != null) {
            // Test ids go into builder.n under test_advertising_ids, not into the string map.
            builder.n.putStringArray("test_advertising_ids", testAdvertisingIds.toArray(new String[0]));
        }

        // Stores false under Configuration.C, the same entry that onMainActivityBackPressed reads
        // to decide whether to enter the rate flow.
        builder.b.put(Configuration.C.a, String.valueOf(false));
        builder.a(Configuration.X, Boolean.TRUE);

        // Stores Long and CappingType values for the G/J pair here and the D/E pair below, both
        // with SESSION capping.
        builder.a(Configuration.G, 60L);
        builder.a(Configuration.J, Configuration.CappingType.SESSION);

        builder.k = true;
        builder.a(Configuration.a0, Boolean.TRUE);

        builder.a(Configuration.D, 120L);
        builder.a(Configuration.E, Configuration.CappingType.SESSION);

        // Both legal links must be non-empty, or the checks below throw.
        builder.b.put(Configuration.y.a, application.getString(R.string.terms_link));
        builder.b.put(Configuration.z.a, application.getString(R.string.privacy_policy_link));

        // Validate the configuration before creating the PremiumHelper instance
        if (builder.i == null) {
            throw new IllegalArgumentException("PremiumHelper: Please configure mainActivityClass.");
        }
        // builder.l is not set in this method, so it keeps the value from the builder constructor.
        // When true, every layout check is skipped.
        boolean layoutChecksDisabled = builder.l;
        if (!layoutChecksDisabled && builder.d.length == 0) {
            throw new IllegalArgumentException("PremiumHelper: Please configure layout for StartLikePro activity.");
        }
        if (!layoutChecksDisabled && builder.g.length == 0) {
            throw new IllegalArgumentException("PremiumHelper: Please configure layout for RelaunchPremium activity.");
        }
        if (!layoutChecksDisabled && builder.h.length == 0) {
            throw new IllegalArgumentException("PremiumHelper: Please configure layout for RelaunchOneTime activity.");
        }
        HashMap<String, String> params = builder.b;
        // The main SKU comes from the main_sku resource, so an empty resource string throws here.
        String mainSku = params.get(Configuration.k.a);
        if (mainSku == null || mainSku.length() == 0) {
            throw new IllegalArgumentException("PremiumHelper: Please configure default name for main offer SKU.");
        }
        // Neither one-time SKU key is put in this method, so both reads are null and the next
        // three checks pass. If only the ONE_TIME key were given a name, the "configure both"
        // error would be thrown.
        String oneTimeSku = params.get(Configuration.l.a);
        String strikethroughSku = params.get(Configuration.m.a);
        if ((oneTimeSku != null && oneTimeSku.length() == 0)
                || (strikethroughSku != null && strikethroughSku.length() == 0)) {
            throw new IllegalArgumentException("PremiumHelper: ONE_TIME and ONETIME_OFFER_STRIKETHROUGH cannot be empty");
        }
        if (oneTimeSku != null && oneTimeSku.length() > 0
                && (strikethroughSku == null || strikethroughSku.length() == 0)) {
            throw new IllegalArgumentException("PremiumHelper: You must configure both ONE_TIME and ONETIME_OFFER_STRIKETHROUGH sku to show one-time relaunch view.");
        }
        // This test cannot throw while the one-time key is unset. The builder.h length is already
        // checked above unless layout checks are off.
        if (!layoutChecksDisabled && params.get(Configuration.l.a) != null && builder.h.length == 0) {
            throw new IllegalArgumentException("PremiumHelper: You must configure relaunchOneTimeActivityLayout to show one-time relaunch view.");
        }
        String bannerId = params.get(Configuration.n.a);
        String interstitialId = params.get(Configuration.o.a);
        if ((bannerId == null || bannerId.length() == 0)
                && (interstitialId == null || interstitialId.length() == 0)) {
            throw new IllegalArgumentException("Please provide ads configuration.");
        }
        String termsUrl = params.get(Configuration.y.a);
        if (termsUrl == null || termsUrl.length() == 0) {
            throw new IllegalArgumentException("PremiumHelper: You must configure Terms and Conditions url");
        }
        String privacyUrl = params.get(Configuration.z.a);
        if (privacyUrl == null || privacyUrl.length() == 0) {
            throw new IllegalArgumentException("PremiumHelper: You must configure Privacy url");
        }
        // The type was put from the resolved f above, so this check passes whenever getRateConfig
        // returned normally.
        String rateDialogType = params.get(Configuration.o0.a);
        if (rateDialogType == null || rateDialogType.length() == 0) {
            throw new IllegalArgumentException("PremiumHelper: RateDialog is not configured");
        }
        // The MREC id is required only when the b0 entry equals APPLOVIN, and this method never
        // sets that entry.
        if (Intrinsics.areEqual(params.get(Configuration.b0.a), "APPLOVIN")) {
            String mrecUnitId = params.get(Configuration.d0.a);
            if (mrecUnitId == null || mrecUnitId.length() == 0) {
                throw new IllegalArgumentException("PremiumHelper: AppLovin MREC unit ID is not defined");
            }
        }

        // The arguments are positional, so the order decides which slot each value reaches. For
        // example, builder.g and builder.h carry the RelaunchPremium and RelaunchOneTime layouts
        // named in the checks above, and swapping them would swap the two layouts. Slots this
        // method does not fill get null or false.
        PremiumHelperConfiguration configuration = new PremiumHelperConfiguration(builder.i, null, null,
                builder.c, builder.d, null, null, builder.g, builder.h, false, builder.k, builder.l,
                builder.m, builder.n, builder.b);

        // Create the PremiumHelper instance only once
        if (PremiumHelper.E == null) {
            // Double-checked creation: the outer test avoids locking once an instance exists. The
            // repeat under the PremiumHelper.C lock stops two threads that both saw null from each
            // building one. A later call still builds and checks the configuration, then drops it.
            synchronized (PremiumHelper.C) {
                if (PremiumHelper.E == null) {
                    // Records the start timestamp only when the startup tracker has data to hold
                    // it.
                    StartupPerformanceTracker.StartupData startupData = StartupPerformanceTracker.a.a().a_5;
                    if (startupData != null) {
                        startupData.setPhStartTimestamp(System.currentTimeMillis());
                    }
                    PremiumHelper.e(PremiumHelper.E = new PremiumHelper(application, configuration));
                }
            }
        }
    }

    /**
     * Returns the result of h.i() on the running instance. The interstitial helpers and
     * isConsentVisible use it to treat a buyer differently.
     */
    public static boolean hasActivePurchase() {
        return PremiumHelper.a.a().h.i();
    }


    /**
     * Passes a null callback, false and 16. Nothing happens when a purchase is active.
     */
    public static void showInterstitialAd(Activity activity) {
        if(!hasActivePurchase())
            PremiumHelper.n(
                PremiumHelper.a.a(), activity, null, false, 16);
    }


    /**
     * When a purchase is active the library is never called, so the callback is never handed over
     * and the caller must not wait on it.
     */
    public static void showInterstitialAd(Activity activity, FullScreenAdCallback callback) {
        if(!hasActivePurchase())
            PremiumHelper.n(
                PremiumHelper.a.a(), activity, callback, false, 16);
    }



    /**
     * Shows interstitial ad on next activity
     * @param activity current activity
     */
    public static void showInterstitialAdOnNextActivity(Activity activity) {
        // Like the interstitial helpers above, returns without calling the library for a buyer.
        if(!hasActivePurchase())
            com.zipoapps.premiumhelper.a.a_2.a(
                activity);
    }


    /**
     * Hands the folder id to the instance's k method, together with -1 and null.
     */
    public static void onHappyMoment(AppCompatActivity activity, int folderId) {
        PremiumHelper.a.a().k(activity, -1, folderId, null);
    }

    /**
     * Writes true straight into the g field of the instance's n object. It acts only when that
     * field is next read.
     */
    public static void skipNextActivityInterstitial() {
        PremiumHelper.a.a().n.g = true;
    }

    /**
     * Uses the same two support email resources as getRateConfig, so both rating and direct
     * contact share one pair of addresses.
     */
    public static void sendEmail(Activity activity) {

        String appMail = activity.getString(R.string.support_email);
        String appVipMail = activity.getString(R.string.support_email_premium);

        com.zipoapps.premiumhelper.util.ContactSupport.e(
            activity, appMail, appVipMail);
    }


    public static void shareMyApp(Activity activity) {
        com.zipoapps.premiumhelper.a.b.a(
            activity);
    }

    /**
     * The PremiumHelper.a.a() result is not used. RelaunchCoordinator then opens the offer with
     * the caller's source string and -1.
     */
    public static void showPremiumOffering(Activity activity, String source) {
        PremiumHelper.a.a();
        RelaunchCoordinator.a.a(activity, source, -1);
    }



    /**
     * Returns ph.z.i(activity) when the Configuration.C flag is false, when the mode is NONE, or
     * under VALIDATE_INTENT when the stored rate_intent is not "positive". Under ALL, or
     * VALIDATE_INTENT with a positive intent, it shows the rate UI through RateHelper.d with a
     * RateCallback and returns false. A mode outside the three cases throws
     * NoWhenBranchMatchedException.
     */
    public static boolean onMainActivityBackPressed(Activity activity) {
        PremiumHelper ph = PremiumHelper.a.a();
        RateHelper rateHelper = ph.o;
        Configuration configuration = rateHelper.a_5;
        if (configuration.h(Configuration.C).booleanValue()) {
            RateHelper.RateMode rateMode = configuration.g(Configuration.w);
            switch (rateMode) {
                case VALIDATE_INTENT: {
                    Preferences preferences = rateHelper.b;
                    if (Intrinsics.areEqual(a.a_2.a(preferences, "rate_intent", ""), "positive")) {
                        break;
                    }
                    return ph.z.i(activity);
                }
                case ALL:
                    break;
                case NONE:
                    return ph.z.i(activity);
                default:
                    throw new NoWhenBranchMatchedException();
            }
            RateHelper.d(activity, new RateCallback(activity, ph));
            return false;
        }
        return ph.z.i(activity);
    }

    /**
     * Видимость диалога по согласию
     * @return видимость диалога по согласию
     */
    public static boolean isConsentVisible() {
        // True only when h() on the instance is true and no purchase is active.
        return PremiumHelper.a.a().h() && !hasActivePurchase();
    }

    /**
     * Повторить показ диалога по согласию.
     */
    public static void showConsentDialog(AppCompatActivity activity) {
        PremiumHelper.a.a().l(activity);
    }

    /**
     * Passes the value read for Configuration.z, the key that initialize filled from
     * privacy_policy_link, to PremiumHelperUtils.q.
     */
    public static void showPrivacyPolicy(Activity activity) {
        PremiumHelper ph = PremiumHelper.a.a();
        PremiumHelperUtils.q(
            activity, ph.i.h(Configuration.z));
    }

    public static void ignoreNextAppStart() {
        PremiumHelper.a.a().g();
    }

    public static boolean hasPermission(Context context, String permission) {
        return PermissionUtils.hasPermission(context, permission);
    }

    public static void showHappyMomentOnNextActivity(AppCompatActivity activity, int folderId) {
        com.zipoapps.premiumhelper.a.b(
            activity, folderId);
    }

    /**
     * Passes -1 and two nulls along with the fragment manager.
     */
    public static void showRateDialog(FragmentManager fm) {
        PremiumHelper.a.a().o.f(fm, -1, null, null);
    }

    public static void showTermsAndConditions(AppCompatActivity activity) {
        PremiumHelper ph = PremiumHelper.a.a();
        // Reads Configuration.y, which initialize filled from terms_link, and opens it the same
        // way as showPrivacyPolicy.
        PremiumHelperUtils.q(
            activity, ph.i.h(Configuration.y));
    }

    public static void sendEvent(String eventName) {
        // Sends the event name with an empty Bundle array.
        PremiumHelper.a.a().j.r(eventName, new Bundle[0]);
    }
}

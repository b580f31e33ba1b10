/*
 * Caches the child views of one native-ad list row so a RecyclerView adapter can fill them without
 * repeated lookups. The constructor resolves each view once by resource id from the inflated row,
 * and binding code then reads the public final fields directly.
 */
package us.drabevan.screen.holders;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.appodeal.ads.NativeAdView;
import com.appodeal.ads.NativeMediaView;

import us.drabevan.screen.R;

public class AdViewHolder extends BaseViewHolder {
    public final NativeAdView nativeAdView;
    public final TextView textTitle;
    public final TextView textDescription;
    public final RatingBar ratingBar;
    public final Button ctaButton;
    public final ImageView imageIcon;
    public final FrameLayout providerViewContainer;
    public final TextView tvAgeRestrictions;
    public final NativeMediaView nativeMediaView;

    public AdViewHolder(View itemView) {
        super(itemView);
        nativeAdView = itemView.findViewById(R.id.native_ad_view);
        textTitle = itemView.findViewById(R.id.tv_title);
        textDescription = itemView.findViewById(R.id.tv_description);
        ratingBar = itemView.findViewById(R.id.rb_rating);
        ctaButton = itemView.findViewById(R.id.b_cta);
        imageIcon = itemView.findViewById(R.id.icon);
        providerViewContainer = itemView.findViewById(R.id.provider_view);
        tvAgeRestrictions = itemView.findViewById(R.id.tv_age_restriction);
        // This media view lookup and the NativeAdView lookup are the two that LocalAdViewHolder
        // lacks; if the inflated layout has no such id, findViewById returns null and the field
        // stays null.
        nativeMediaView = itemView.findViewById(R.id.appodeal_media_view_content);
    }
}

/*
 * Caches the views of an ad row that has no NativeAdView or NativeMediaView. The constructor
 * resolves each view by id once, so binding code can read the final fields directly.
 */
package us.drabevan.screen.holders;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import us.drabevan.screen.R;

public class LocalAdViewHolder extends BaseViewHolder {
    public final TextView textTitle;
    public final TextView textDescription;
    public final RatingBar ratingBar;
    public final Button ctaButton;
    public final ImageView imageIcon;
    public final FrameLayout providerViewContainer;
    public final TextView tvAgeRestrictions;

    /**
     * Looks up the same seven ids AdViewHolder uses for these fields; any id missing from the
     * inflated layout leaves its field null.
     */
    public LocalAdViewHolder(View itemView) {
        super(itemView);
        textTitle = itemView.findViewById(R.id.tv_title);
        textDescription = itemView.findViewById(R.id.tv_description);
        ratingBar = itemView.findViewById(R.id.rb_rating);
        ctaButton = itemView.findViewById(R.id.b_cta);
        imageIcon = itemView.findViewById(R.id.icon);
        providerViewContainer = itemView.findViewById(R.id.provider_view);
        tvAgeRestrictions = itemView.findViewById(R.id.tv_age_restriction);
    }
}

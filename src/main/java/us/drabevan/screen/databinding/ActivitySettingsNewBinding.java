/*
 * Typed references for the activity_settings_new layout: a banner ad view and a LinearLayout
 * container under a ConstraintLayout root. inflate builds the layout unattached, adds it to the
 * parent if asked, then bind looks up both children by id and throws, naming the first one absent.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zipoapps.ads.PhShimmerBannerAdView;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class ActivitySettingsNewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PhShimmerBannerAdView banner;

  @NonNull
  public final LinearLayout settingsNewContainer;

  private ActivitySettingsNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull PhShimmerBannerAdView banner, @NonNull LinearLayout settingsNewContainer) {
    this.rootView = rootView;
    this.banner = banner;
    this.settingsNewContainer = settingsNewContainer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout root. Passing attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_settings_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsNewBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still naming the missing view; success
    // returns from inside it.
    missingId: {
      id = R.id.banner;
      PhShimmerBannerAdView banner = (PhShimmerBannerAdView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (banner == null) {
        break missingId;
      }

      id = R.id.settings_new_container;
      LinearLayout settingsNewContainer = (LinearLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (settingsNewContainer == null) {
        break missingId;
      }

      return new ActivitySettingsNewBinding((ConstraintLayout) rootView, banner,
          settingsNewContainer);
    }
    // Converts the failing id to its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

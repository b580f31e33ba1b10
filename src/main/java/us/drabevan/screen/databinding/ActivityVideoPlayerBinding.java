/*
 * Ties the video player screen's layout to typed fields. inflate builds the view tree from
 * R.layout.activity_video_player and passes its root to bind. bind looks up the banner ad view and
 * the player view under that root and wraps them, with the root cast to ConstraintLayout, in one
 * binding whose fields are final and set once.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;

import com.zipoapps.ads.PhShimmerBannerAdView;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class ActivityVideoPlayerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PhShimmerBannerAdView phShimmerBannerView;

  @NonNull
  public final PlayerView playerView;

  private ActivityVideoPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull PhShimmerBannerAdView phShimmerBannerView, @NonNull PlayerView playerView) {
    this.rootView = rootView;
    this.phShimmerBannerView = phShimmerBannerView;
    this.playerView = playerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // own layout_* attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below, so the
    // inflated root, not the parent, is what gets bound.
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, otherwise this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPlayerBinding bind(@NonNull View rootView) {
    // On a missing view, id keeps its resource id for the error below.
    int id;
    // Views are looked up in field order and the first null one breaks out, so only the first
    // missing id is reported.
    missingId: {
      id = R.id.phShimmerBannerView;
      PhShimmerBannerAdView phShimmerBannerView =
          (PhShimmerBannerAdView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (phShimmerBannerView == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = (PlayerView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (playerView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityVideoPlayerBinding((ConstraintLayout) rootView, phShimmerBannerView,
          playerView);
    }
    // Reached only through a break, so id holds the view that was not found; for example, a
    // missing player view yields a name ending in id/playerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

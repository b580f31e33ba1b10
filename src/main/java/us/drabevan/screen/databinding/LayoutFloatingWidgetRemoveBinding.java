/*
 * Binds the floating widget remove layout, a RelativeLayout root holding one image. inflate builds
 * R.layout.layout_floating_widget_remove and calls bind. bind requires remove_img and reuses the
 * root as removeRelativelayout, so the root and that field refer to the same view.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class LayoutFloatingWidgetRemoveBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView removeImg;

  /**
   * Filled from the root cast in bind, not from a lookup, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout removeRelativelayout;

  private LayoutFloatingWidgetRemoveBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView removeImg, @NonNull RelativeLayout removeRelativelayout) {
    this.rootView = rootView;
    this.removeImg = removeImg;
    this.removeRelativelayout = removeRelativelayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingWidgetRemoveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingWidgetRemoveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the bound view is the layout's own RelativeLayout root.
    View root = inflater.inflate(R.layout.layout_floating_widget_remove, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingWidgetRemoveBinding bind(@NonNull View rootView) {
    // On a missing view, id keeps its resource id for the error below.
    int id;
    missingId: {
      // This is the only lookup here, so remove_img is the only id the error can name.
      id = R.id.remove_img;
      ImageView removeImg = (ImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (removeImg == null) {
        break missingId;
      }

      // The root is reused directly, with no null check; a root that is not a RelativeLayout
      // throws ClassCastException.
      RelativeLayout removeRelativelayout = (RelativeLayout) rootView;

      return new LayoutFloatingWidgetRemoveBinding((RelativeLayout) rootView, removeImg,
          removeRelativelayout);
    }
    // Reached only when remove_img is not found, so the message always names remove_img.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the floating widget layout, whose root is a FrameLayout. inflate builds
 * R.layout.layout_floating_widget and calls bind. bind looks up the collapse view, collapsed
 * button, expanded image, expanded view and a child RelativeLayout with id root_view, then stores
 * them in final fields. The first lookup that returns null ends the bind with a
 * NullPointerException for that id.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class LayoutFloatingWidgetBinding {
  /**
   * The layout's actual root; getRoot returns this field and not rootView.
   */
  @NonNull
  private final FrameLayout rootFrame;

  @NonNull
  public final RelativeLayout collapseView;

  @NonNull
  public final FloatingActionButton collapsedIv;

  @NonNull
  public final ImageView expandedIv;

  @NonNull
  public final LinearLayout expandedView;

  /**
   * Despite its name, this is a child RelativeLayout found by R.id.root_view, not the root that
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout rootView;

  private LayoutFloatingWidgetBinding(@NonNull FrameLayout rootFrame,
      @NonNull RelativeLayout collapseView, @NonNull FloatingActionButton collapsedIv,
      @NonNull ImageView expandedIv, @NonNull LinearLayout expandedView,
      @NonNull RelativeLayout rootView) {
    this.rootFrame = rootFrame;
    this.collapseView = collapseView;
    this.collapsedIv = collapsedIv;
    this.expandedIv = expandedIv;
    this.expandedView = expandedView;
    this.rootView = rootView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootFrame;
  }

  @NonNull
  public static LayoutFloatingWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind receives the FrameLayout root; attaching to parent
    // happens below.
    View root = inflater.inflate(R.layout.layout_floating_widget, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingWidgetBinding bind(@NonNull View rootView) {
    // On a missing view, id keeps its resource id for the error below.
    int id;
    missingId: {
      id = R.id.collapse_view;
      RelativeLayout collapseView = (RelativeLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (collapseView == null) {
        break missingId;
      }

      id = R.id.collapsed_iv;
      FloatingActionButton collapsedIv =
          (FloatingActionButton) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (collapsedIv == null) {
        break missingId;
      }

      id = R.id.expanded_iv;
      ImageView expandedIv = (ImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (expandedIv == null) {
        break missingId;
      }

      id = R.id.expanded_view;
      LinearLayout expandedView = (LinearLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (expandedView == null) {
        break missingId;
      }

      id = R.id.root_view;
      // The local takes a trailing underscore because the parameter rootView already holds the
      // layout root.
      RelativeLayout rootView_ = (RelativeLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (rootView_ == null) {
        break missingId;
      }

      // The parameter rootView goes into rootFrame, and the found child rootView_ goes into the
      // rootView field.
      return new LayoutFloatingWidgetBinding((FrameLayout) rootView, collapseView, collapsedIv,
          expandedIv, expandedView, rootView_);
    }
    // For example, a layout without root_view reports that id, even though its real root exists
    // and was cast.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the floating widget layout, whose root is a FrameLayoutDispatchTouch. inflate builds
 * R.layout.floating_widget_layout and calls bind. bind finds the collapse view, the collapsed
 * image, the expanded container and the root container. It reuses the root itself as rootFrame,
 * then finds the home, play and stop action images. Any child lookup that returns null aborts the
 * bind with a NullPointerException naming its id, so a returned binding always has all eight views
 * set.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.FrameLayoutDispatchTouch;
import us.drabevan.screen.R;
import de.hdodenhof.circleimageview.CircleImageView;

public final class FloatingWidgetLayoutBinding {
  @NonNull
  private final FrameLayoutDispatchTouch rootView;

  @NonNull
  public final RelativeLayout collapseView;

  @NonNull
  public final CircleImageView collapsedIv;

  @NonNull
  public final RelativeLayout expandedContainer;

  @NonNull
  public final RelativeLayout rootContainer;

  /**
   * Holds the same object as the private root, because bind fills it from the root cast rather
   * than from a child lookup.
   */
  @NonNull
  public final FrameLayoutDispatchTouch rootFrame;

  @NonNull
  public final CircleImageView widgetActionHome;

  @NonNull
  public final CircleImageView widgetActionPlay;

  @NonNull
  public final CircleImageView widgetActionStop;

  private FloatingWidgetLayoutBinding(@NonNull FrameLayoutDispatchTouch rootView,
      @NonNull RelativeLayout collapseView, @NonNull CircleImageView collapsedIv,
      @NonNull RelativeLayout expandedContainer, @NonNull RelativeLayout rootContainer,
      @NonNull FrameLayoutDispatchTouch rootFrame, @NonNull CircleImageView widgetActionHome,
      @NonNull CircleImageView widgetActionPlay, @NonNull CircleImageView widgetActionStop) {
    this.rootView = rootView;
    this.collapseView = collapseView;
    this.collapsedIv = collapsedIv;
    this.expandedContainer = expandedContainer;
    this.rootContainer = rootContainer;
    this.rootFrame = rootFrame;
    this.widgetActionHome = widgetActionHome;
    this.widgetActionPlay = widgetActionPlay;
    this.widgetActionStop = widgetActionStop;
  }

  @NonNull
  public FrameLayoutDispatchTouch getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingWidgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the returned view is the widget root that bind must cast
    // to FrameLayoutDispatchTouch.
    View root = inflater.inflate(R.layout.floating_widget_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingWidgetLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id keeps its resource id for the error below.
    int id;
    missingId: {
      // Lookups run in field order, and the first one that returns null decides the reported id.
      id = R.id.collapse_view;
      RelativeLayout collapseView = (RelativeLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (collapseView == null) {
        break missingId;
      }

      id = R.id.collapsed_iv;
      CircleImageView collapsedIv = (CircleImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (collapsedIv == null) {
        break missingId;
      }

      id = R.id.expanded_container;
      RelativeLayout expandedContainer =
          (RelativeLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (expandedContainer == null) {
        break missingId;
      }

      id = R.id.root_container;
      RelativeLayout rootContainer = (RelativeLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (rootContainer == null) {
        break missingId;
      }

      // The root is taken as rootFrame with no lookup or null check, so it cannot trigger the
      // missing-view error; a root of another type throws ClassCastException here.
      FrameLayoutDispatchTouch rootFrame = (FrameLayoutDispatchTouch) rootView;

      // id is set again before each remaining lookup, so a break after this point reports the
      // action image and not a container checked earlier.
      id = R.id.widget_action_home;
      CircleImageView widgetActionHome =
          (CircleImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (widgetActionHome == null) {
        break missingId;
      }

      id = R.id.widget_action_play;
      CircleImageView widgetActionPlay =
          (CircleImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (widgetActionPlay == null) {
        break missingId;
      }

      id = R.id.widget_action_stop;
      CircleImageView widgetActionStop =
          (CircleImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (widgetActionStop == null) {
        break missingId;
      }

      // rootView and rootFrame are given the same object here.
      return new FloatingWidgetLayoutBinding((FrameLayoutDispatchTouch) rootView, collapseView,
          collapsedIv, expandedContainer, rootContainer, rootFrame, widgetActionHome,
          widgetActionPlay, widgetActionStop);
    }
    // For example, if widget_action_play is missing, the message names widget_action_play, and
    // widget_action_stop is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

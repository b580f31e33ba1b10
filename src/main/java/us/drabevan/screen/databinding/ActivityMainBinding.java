/*
 * Holds typed references to the views of the activity_main layout, so callers avoid repeated id
 * lookups. inflate builds the layout without attaching it, adds it to the parent only when asked,
 * and hands the root to bind. bind looks up each required child by id in a fixed order, then
 * either builds the binding or throws, naming the first missing id. Every reference is final and
 * set once, so a binding belongs to the view tree it was bound to and must be rebuilt if the
 * layout is inflated again.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zipoapps.ads.PhShimmerBannerAdView;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;
import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityMainBinding {
  /**
   * Root of the inflated layout. bind casts the given view to FrameLayout, so it must be the
   * layout's top-level view.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clFabContainer;

  @NonNull
  public final RelativeLayout collapsedContainer;

  @NonNull
  public final CircleImageView collapsedIv;

  @NonNull
  public final RelativeLayout expandedContainer;

  @NonNull
  public final FloatingActionButton fabMain;

  @NonNull
  public final FloatingActionButton fabPauseResumeRecording;

  @NonNull
  public final FloatingActionButton fabStartRecordSoundOff;

  @NonNull
  public final FloatingActionButton fabStartRecordSoundOn;

  @NonNull
  public final FloatingActionButton fabStopRecording;

  /**
   * Banner ad view from an ad library, looked up by id like the framework views.
   */
  @NonNull
  public final PhShimmerBannerAdView flBannerContainer;

  @NonNull
  public final ProgressBar pbMain;

  @NonNull
  public final RecyclerView screenRecyclerView;

  @NonNull
  public final TextView tvLabelWithSound;

  @NonNull
  public final TextView tvLabelWithoutSound;

  @NonNull
  public final TextView tvNoRecords;

  @NonNull
  public final CircleImageView widgetActionHome;

  @NonNull
  public final CircleImageView widgetActionPlay;

  @NonNull
  public final CircleImageView widgetActionStop;

  /**
   * Private, so instances come only from bind, which checks that every argument was found.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clFabContainer, @NonNull RelativeLayout collapsedContainer,
      @NonNull CircleImageView collapsedIv, @NonNull RelativeLayout expandedContainer,
      @NonNull FloatingActionButton fabMain, @NonNull FloatingActionButton fabPauseResumeRecording,
      @NonNull FloatingActionButton fabStartRecordSoundOff,
      @NonNull FloatingActionButton fabStartRecordSoundOn,
      @NonNull FloatingActionButton fabStopRecording,
      @NonNull PhShimmerBannerAdView flBannerContainer, @NonNull ProgressBar pbMain,
      @NonNull RecyclerView screenRecyclerView, @NonNull TextView tvLabelWithSound,
      @NonNull TextView tvLabelWithoutSound, @NonNull TextView tvNoRecords,
      @NonNull CircleImageView widgetActionHome, @NonNull CircleImageView widgetActionPlay,
      @NonNull CircleImageView widgetActionStop) {
    this.rootView = rootView;
    this.clFabContainer = clFabContainer;
    this.collapsedContainer = collapsedContainer;
    this.collapsedIv = collapsedIv;
    this.expandedContainer = expandedContainer;
    this.fabMain = fabMain;
    this.fabPauseResumeRecording = fabPauseResumeRecording;
    this.fabStartRecordSoundOff = fabStartRecordSoundOff;
    this.fabStartRecordSoundOn = fabStartRecordSoundOn;
    this.fabStopRecording = fabStopRecording;
    this.flBannerContainer = flBannerContainer;
    this.pbMain = pbMain;
    this.screenRecyclerView = screenRecyclerView;
    this.tvLabelWithSound = tvLabelWithSound;
    this.tvLabelWithoutSound = tvLabelWithoutSound;
    this.tvNoRecords = tvNoRecords;
    this.widgetActionHome = widgetActionHome;
    this.widgetActionPlay = widgetActionPlay;
    this.widgetActionStop = widgetActionStop;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching and then adds the view itself, so bind
    // always receives the layout root rather than the parent. Passing attachToParent true requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds all the required ids. Each lookup result is cast to the
   * declared type, so a view of another class under one of these ids raises ClassCastException.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it still names the view that was
    // missing.
    int id;
    // Labelled block: each failed lookup breaks out to the error path below, and the success path
    // returns from inside it, so the code after the block runs only when a view is missing.
    missingId: {
      id = R.id.clFabContainer;
      // Lookups run in field order and the first null stops the scan, so only one missing id is
      // reported even if several are absent.
      ConstraintLayout clFabContainer = (ConstraintLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (clFabContainer == null) {
        break missingId;
      }

      id = R.id.collapsed_container;
      RelativeLayout collapsedContainer = (RelativeLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (collapsedContainer == null) {
        break missingId;
      }

      id = R.id.collapsed_iv;
      CircleImageView collapsedIv = (CircleImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (collapsedIv == null) {
        break missingId;
      }

      id = R.id.expanded_container;
      RelativeLayout expandedContainer = (RelativeLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (expandedContainer == null) {
        break missingId;
      }

      id = R.id.fabMain;
      FloatingActionButton fabMain = (FloatingActionButton) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (fabMain == null) {
        break missingId;
      }

      id = R.id.fabPauseResumeRecording;
      FloatingActionButton fabPauseResumeRecording = (FloatingActionButton) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (fabPauseResumeRecording == null) {
        break missingId;
      }

      id = R.id.fabStartRecordSoundOff;
      FloatingActionButton fabStartRecordSoundOff = (FloatingActionButton) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (fabStartRecordSoundOff == null) {
        break missingId;
      }

      id = R.id.fabStartRecordSoundOn;
      FloatingActionButton fabStartRecordSoundOn = (FloatingActionButton) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (fabStartRecordSoundOn == null) {
        break missingId;
      }

      id = R.id.fabStopRecording;
      FloatingActionButton fabStopRecording = (FloatingActionButton) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (fabStopRecording == null) {
        break missingId;
      }

      id = R.id.flBannerContainer;
      PhShimmerBannerAdView flBannerContainer = (PhShimmerBannerAdView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (flBannerContainer == null) {
        break missingId;
      }

      id = R.id.pb_main;
      ProgressBar pbMain = (ProgressBar) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (pbMain == null) {
        break missingId;
      }

      id = R.id.screen_recycler_view;
      RecyclerView screenRecyclerView = (RecyclerView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (screenRecyclerView == null) {
        break missingId;
      }

      id = R.id.tvLabelWithSound;
      TextView tvLabelWithSound = (TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (tvLabelWithSound == null) {
        break missingId;
      }

      id = R.id.tvLabelWithoutSound;
      TextView tvLabelWithoutSound = (TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (tvLabelWithoutSound == null) {
        break missingId;
      }

      id = R.id.tv_no_records;
      TextView tvNoRecords = (TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (tvNoRecords == null) {
        break missingId;
      }

      id = R.id.widget_action_home;
      CircleImageView widgetActionHome = (CircleImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (widgetActionHome == null) {
        break missingId;
      }

      id = R.id.widget_action_play;
      CircleImageView widgetActionPlay = (CircleImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (widgetActionPlay == null) {
        break missingId;
      }

      id = R.id.widget_action_stop;
      CircleImageView widgetActionStop = (CircleImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (widgetActionStop == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups have succeeded; the root is cast to FrameLayout
      // here.
      return new ActivityMainBinding((FrameLayout) rootView, clFabContainer, collapsedContainer,
          collapsedIv, expandedContainer, fabMain, fabPauseResumeRecording, fabStartRecordSoundOff,
          fabStartRecordSoundOn, fabStopRecording, flBannerContainer, pbMain, screenRecyclerView,
          tvLabelWithSound, tvLabelWithoutSound, tvNoRecords, widgetActionHome, widgetActionPlay,
          widgetActionStop);
    }
    // Turns the numeric id into its full resource name, in Android's package:type/entry form, so
    // the message names the layout id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure reaches callers of inflate or bind as a NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the custom watermark preference layout: an upload button, a recycler list, a background
 * view, an image frame with its watermark image, and a loader container under a LinearLayout root.
 * inflate builds R.layout.custom_watermark_preference and calls bind. bind looks up the six
 * children in field order, and the first missing one stops it with a NullPointerException naming
 * that id. Only when all six are present does it build the binding, so every field of a returned
 * binding refers to a view that was found.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class CustomWatermarkPreferenceBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton buttonUploadImage;

  @NonNull
  public final RecyclerView customWatermarkRecycler;

  /**
   * Held as a plain View, since the layout needs nothing more specific from it.
   */
  @NonNull
  public final View filmBackground;

  @NonNull
  public final FrameLayout frameImage;

  @NonNull
  public final AppCompatImageView imageWatermark;

  @NonNull
  public final LinearLayout loaderContainer;

  private CustomWatermarkPreferenceBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton buttonUploadImage,
      @NonNull RecyclerView customWatermarkRecycler, @NonNull View filmBackground,
      @NonNull FrameLayout frameImage, @NonNull AppCompatImageView imageWatermark,
      @NonNull LinearLayout loaderContainer) {
    this.rootView = rootView;
    this.buttonUploadImage = buttonUploadImage;
    this.customWatermarkRecycler = customWatermarkRecycler;
    this.filmBackground = filmBackground;
    this.frameImage = frameImage;
    this.imageWatermark = imageWatermark;
    this.loaderContainer = loaderContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomWatermarkPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomWatermarkPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated without attaching, so bind receives the layout's own root and not the
    // parent.
    View root = inflater.inflate(R.layout.custom_watermark_preference, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomWatermarkPreferenceBinding bind(@NonNull View rootView) {
    // On a missing view, id keeps its resource id for the error below.
    int id;
    missingId: {
      // Each id is stored in id before its lookup, so a break always leaves the id of the view
      // that failed.
      id = R.id.button_upload_image;
      AppCompatButton buttonUploadImage =
          (AppCompatButton) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (buttonUploadImage == null) {
        break missingId;
      }

      id = R.id.custom_watermark_recycler;
      RecyclerView customWatermarkRecycler =
          (RecyclerView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (customWatermarkRecycler == null) {
        break missingId;
      }

      id = R.id.film_background;
      // No cast is needed here because the field type is View.
      View filmBackground = CoroutineScopeHelper.findChildViewById(id, rootView);
      if (filmBackground == null) {
        break missingId;
      }

      id = R.id.frame_image;
      FrameLayout frameImage = (FrameLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (frameImage == null) {
        break missingId;
      }

      id = R.id.image_watermark;
      AppCompatImageView imageWatermark =
          (AppCompatImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (imageWatermark == null) {
        break missingId;
      }

      id = R.id.loader_container;
      LinearLayout loaderContainer = (LinearLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (loaderContainer == null) {
        break missingId;
      }

      // The root cast to LinearLayout throws ClassCastException if the layout's root is another
      // type.
      return new CustomWatermarkPreferenceBinding((LinearLayout) rootView, buttonUploadImage,
          customWatermarkRecycler, filmBackground, frameImage, imageWatermark, loaderContainer);
    }
    // For example, if every view but loader_container is found, the message names
    // loader_container, and any views still missing after it are not reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

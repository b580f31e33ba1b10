/*
 * Gives typed access to the ffmpeg progress layout: a ConstraintLayout root with a cancel button,
 * a content layout, a progress bar and two text views. inflate builds R.layout.ffmpeg_progress and
 * then calls bind. bind checks the five children in a fixed order and throws a
 * NullPointerException for the first one that is absent. Otherwise it stores all of them in final
 * fields.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class FfmpegProgressBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonFfmpegCancel;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final ProgressBar progressFfmpeg;

  @NonNull
  public final TextView textProgress;

  @NonNull
  public final TextView textTitle;

  private FfmpegProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonFfmpegCancel, @NonNull LinearLayout layoutContent,
      @NonNull ProgressBar progressFfmpeg, @NonNull TextView textProgress,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.buttonFfmpegCancel = buttonFfmpegCancel;
    this.layoutContent = layoutContent;
    this.progressFfmpeg = progressFfmpeg;
    this.textProgress = textProgress;
    this.textTitle = textTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FfmpegProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FfmpegProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the inflated root is what bind gets.
    View root = inflater.inflate(R.layout.ffmpeg_progress, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FfmpegProgressBinding bind(@NonNull View rootView) {
    // On a missing view, id keeps its resource id for the error below.
    int id;
    missingId: {
      // The lookup order is button, content layout, progress bar, progress text, then title, and
      // it sets which id is reported first.
      id = R.id.button_ffmpeg_cancel;
      Button buttonFfmpegCancel = (Button) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (buttonFfmpegCancel == null) {
        break missingId;
      }

      id = R.id.layout_content;
      LinearLayout layoutContent = (LinearLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.progress_ffmpeg;
      // The cast assumes progress_ffmpeg is a ProgressBar in the layout; any other type fails with
      // ClassCastException.
      ProgressBar progressFfmpeg = (ProgressBar) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (progressFfmpeg == null) {
        break missingId;
      }

      id = R.id.text_progress;
      TextView textProgress = (TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (textProgress == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = (TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null; the root must be a ConstraintLayout.
      return new FfmpegProgressBinding((ConstraintLayout) rootView, buttonFfmpegCancel,
          layoutContent, progressFfmpeg, textProgress, textTitle);
    }
    // For example, if text_progress is missing, id is R.id.text_progress, and that resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

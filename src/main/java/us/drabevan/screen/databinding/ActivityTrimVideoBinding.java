/*
 * Typed references for the activity_trim_video layout, which holds a PlayerView, a
 * VideoSliceSeekBar, two text views, a trim button and a progress holder under a RelativeLayout
 * root. inflate creates the layout without attaching it, adds it to the parent when asked, and
 * passes the root to bind. bind looks up the six children in field order, casting each to its
 * declared type, and throws a NullPointerException naming the first id not found.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;
import us.drabevan.screen.trimvideo.VideoSliceSeekBar;

public final class ActivityTrimVideoBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton imageButtonTrimVideo;

  @NonNull
  public final FrameLayout progressBarHolder;

  @NonNull
  public final VideoSliceSeekBar seekBarVideo;

  @NonNull
  public final TextView textViewLeftPointer;

  @NonNull
  public final TextView textViewRightPointer;

  @NonNull
  public final PlayerView trimVideoView;

  /**
   * Private; instances come only from bind, after every lookup has succeeded.
   */
  private ActivityTrimVideoBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton imageButtonTrimVideo, @NonNull FrameLayout progressBarHolder,
      @NonNull VideoSliceSeekBar seekBarVideo, @NonNull TextView textViewLeftPointer,
      @NonNull TextView textViewRightPointer, @NonNull PlayerView trimVideoView) {
    this.rootView = rootView;
    this.imageButtonTrimVideo = imageButtonTrimVideo;
    this.progressBarHolder = progressBarHolder;
    this.seekBarVideo = seekBarVideo;
    this.textViewLeftPointer = textViewLeftPointer;
    this.textViewRightPointer = textViewRightPointer;
    this.trimVideoView = trimVideoView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrimVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrimVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always receives the layout root. Attaching with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.activity_trim_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTrimVideoBinding bind(@NonNull View rootView) {
    int id;
    // On a null lookup, control leaves this block with id still set to the missing view; the
    // return inside it is the only success path.
    missingId: {
      id = R.id.imageButtonTrimVideo;
      ImageButton imageButtonTrimVideo = (ImageButton) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (imageButtonTrimVideo == null) {
        break missingId;
      }

      id = R.id.progressBarHolder;
      FrameLayout progressBarHolder = (FrameLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (progressBarHolder == null) {
        break missingId;
      }

      id = R.id.seekBarVideo;
      VideoSliceSeekBar seekBarVideo = (VideoSliceSeekBar) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (seekBarVideo == null) {
        break missingId;
      }

      id = R.id.textViewLeftPointer;
      TextView textViewLeftPointer = (TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (textViewLeftPointer == null) {
        break missingId;
      }

      id = R.id.textViewRightPointer;
      TextView textViewRightPointer = (TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (textViewRightPointer == null) {
        break missingId;
      }

      id = R.id.trim_video_view;
      PlayerView trimVideoView = (PlayerView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (trimVideoView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so bind must be given the top-level view of this
      // layout.
      return new ActivityTrimVideoBinding((RelativeLayout) rootView, imageButtonTrimVideo,
          progressBarHolder, seekBarVideo, textViewLeftPointer, textViewRightPointer, trimVideoView);
    }
    // Resolves the numeric id to its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the footer cell layout, a LinearLayout root with one text view for available space.
 * inflate builds R.layout.footer_sub_cell and passes the root to bind, which requires
 * tv_list_video_footer_available_space and throws a NullPointerException naming it when it cannot
 * be found.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class FooterSubCellBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvListVideoFooterAvailableSpace;

  private FooterSubCellBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvListVideoFooterAvailableSpace) {
    this.rootView = rootView;
    this.tvListVideoFooterAvailableSpace = tvListVideoFooterAvailableSpace;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterSubCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FooterSubCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so bind gets the cell's own root; attaching is done in the next step when
    // requested.
    View root = inflater.inflate(R.layout.footer_sub_cell, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterSubCellBinding bind(@NonNull View rootView) {
    // On a missing view, id keeps its resource id for the error below.
    int id;
    missingId: {
      id = R.id.tv_list_video_footer_available_space;
      TextView tvListVideoFooterAvailableSpace =
          (TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (tvListVideoFooterAvailableSpace == null) {
        break missingId;
      }

      // Throws ClassCastException if the cell's root is not a LinearLayout.
      return new FooterSubCellBinding((LinearLayout) rootView, tvListVideoFooterAvailableSpace);
    }
    // With a single checked view, the id reported is always tv_list_video_footer_available_space.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

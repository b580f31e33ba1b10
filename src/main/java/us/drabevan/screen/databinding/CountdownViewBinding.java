/*
 * Wraps the countdown layout, a FrameLayout root holding one text view. inflate builds
 * R.layout.countdown_view and hands the root to bind, which requires tv_coundown_view and throws
 * if that view cannot be found.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class CountdownViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvCoundownView;

  private CountdownViewBinding(@NonNull FrameLayout rootView, @NonNull TextView tvCoundownView) {
    this.rootView = rootView;
    this.tvCoundownView = tvCoundownView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountdownViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountdownViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes the layout params; the inflated root is returned and bound
    // instead of the parent.
    View root = inflater.inflate(R.layout.countdown_view, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountdownViewBinding bind(@NonNull View rootView) {
    // On a missing view, id keeps its resource id for the error below.
    int id;
    missingId: {
      id = R.id.tv_coundown_view;
      TextView tvCoundownView = (TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (tvCoundownView == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout's root is not a FrameLayout.
      return new CountdownViewBinding((FrameLayout) rootView, tvCoundownView);
    }
    // Only one view is checked, so the name reported here can only be tv_coundown_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

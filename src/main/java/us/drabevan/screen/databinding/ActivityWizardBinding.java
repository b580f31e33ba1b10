/*
 * Binds the wizard layout's two buttons and its container to final fields. inflate builds
 * R.layout.activity_wizard and calls bind, which checks btn_nex, then btn_previous, then
 * wizard_container under the root. The first one that cannot be found aborts the bind with a
 * NullPointerException naming it. Otherwise all three views and the root, cast to LinearLayout, go
 * into the binding.
 */
package us.drabevan.screen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.CoroutineScopeHelper;

import us.drabevan.screen.R;

public final class ActivityWizardBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnNex;

  @NonNull
  public final Button btnPrevious;

  @NonNull
  public final LinearLayout wizardContainer;

  private ActivityWizardBinding(@NonNull LinearLayout rootView, @NonNull Button btnNex,
      @NonNull Button btnPrevious, @NonNull LinearLayout wizardContainer) {
    this.rootView = rootView;
    this.btnNex = btnNex;
    this.btnPrevious = btnPrevious;
    this.wizardContainer = wizardContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the result is the wizard root itself; attaching, if asked for, is done
    // below.
    View root = inflater.inflate(R.layout.activity_wizard, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWizardBinding bind(@NonNull View rootView) {
    // On a missing view, id keeps its resource id for the error below.
    int id;
    missingId: {
      // The order of these checks decides which id is reported when several views are absent.
      id = R.id.btn_nex;
      Button btnNex = (Button) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (btnNex == null) {
        break missingId;
      }

      id = R.id.btn_previous;
      Button btnPrevious = (Button) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (btnPrevious == null) {
        break missingId;
      }

      id = R.id.wizard_container;
      LinearLayout wizardContainer = (LinearLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
      if (wizardContainer == null) {
        break missingId;
      }

      return new ActivityWizardBinding((LinearLayout) rootView, btnNex, btnPrevious,
          wizardContainer);
    }
    // For example, if btn_nex exists but btn_previous does not, id still holds R.id.btn_previous,
    // and its full resource name ending in id/btn_previous goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

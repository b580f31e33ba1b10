/*
 * Supplies the view for the first wizard step and keeps the inflated view in a static field shared
 * by every instance of this fragment. Each onCreateView first detaches the kept view from any
 * parent, then inflates a fresh view when a container is given.
 */
package us.drabevan.screen.wizard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import us.drabevan.screen.R;
import us.drabevan.screen.helpers.Helper;

@SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
public class WizardStepOneFragment extends Fragment {

    @SuppressLint("StaticFieldLeak")
    private static View mView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }

        try {
            // With a null container, or when inflation throws InflateException, mView keeps its
            // old value, so the previous view is returned, or null on the first call.
            if (container != null) {
                mView = inflater.inflate(R.layout.fragment_wizard_step_one, container, false);
            }
        } catch (InflateException e) {
            Helper.logEx(WizardStepOneFragment.class.getSimpleName(), e);
        }

        return mView;
    }


}

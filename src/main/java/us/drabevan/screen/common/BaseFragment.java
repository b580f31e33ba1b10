/*
 * Base for the app's fragments. On attach it casts the host activity to Bridge, which throws
 * ClassCastException if the host does not implement it. It also creates a Handler on the attaching
 * thread's looper. Subclasses supply a tag.
 */
package us.drabevan.screen.common;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import us.drabevan.screen.interfaces.Bridge;

public abstract class BaseFragment extends Fragment {

	protected View mContentView;
	protected Handler mHandler;
	protected Bridge mBridge;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mBridge = (Bridge) getActivity();
		mHandler = new Handler();
	}

	public abstract String getFragmentTag();
}

/*
 * Shows a full-screen, untitled, translucent dialog from the premium_dialog layout that closes
 * when its OK button is tapped.
 */
package us.drabevan.screen;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

public class PremiumDialog extends DialogFragment {
	private MainActivity mActivity;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog built by super is discarded. A plain Dialog on the host activity is used
		// instead so its window can be styled directly.
		super.onCreateDialog(savedInstanceState);
		final Dialog dialog = new Dialog(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity()
				.getApplicationContext());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View stepLayout = inflater.inflate(R.layout.premium_dialog, null);
		dialog.setContentView(stepLayout);

		dialog.getWindow().setBackgroundDrawableResource(
				R.color.translucent_white);
		// The layout is set after setContentView so the window fills the screen and the
		// translucent background covers it.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		Button rateClose = (Button) stepLayout.findViewById(R.id.premium_ok);

		rateClose.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});

		return dialog;
	}

	public void setActivity(MainActivity activity) {
		mActivity = activity;
	}
}

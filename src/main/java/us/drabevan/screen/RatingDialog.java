/*
 * Shows a full-screen rating prompt that cannot be closed by the user and dismisses itself after 5
 * seconds. While it is open, the back button of the MainActivity set through setActivity is
 * blocked. A tap anywhere on its content opens the app's store listing, but only when some
 * installed app can handle it.
 */
package us.drabevan.screen;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import androidx.fragment.app.DialogFragment;

import java.util.List;

public class RatingDialog extends DialogFragment {
	private MainActivity mActivity; 

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// mActivity stays null unless setActivity was called before the dialog was created. In
		// that case no back-button blocking happens, and the timer below also skips unblocking.
		if(mActivity != null){
			mActivity.setBlockBackButton(true); //block back button while rating dialog is open
		}
		final Dialog dialog = new Dialog(getActivity());

		dialog.setCancelable(false); // block closing dialog with back button
		dialog.setCanceledOnTouchOutside(false); // block close dialog on touch
													// outside
		setCancelable(false);

		LayoutInflater inflater = LayoutInflater.from(getActivity()
				.getApplicationContext());

		View stepLayout = inflater.inflate(R.layout.rating_dialog, null);
		dialog.setContentView(stepLayout);

		dialog.getWindow().setBackgroundDrawableResource(
				R.color.translucent_white);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// Before launching the market: URI, checks that at least one activity resolves it. This
		// avoids ActivityNotFoundException on devices without a store.
		stepLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				Uri uri = Uri.parse("market://details?id="
						+ getActivity().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

				// get all available markets
				List<ResolveInfo> otherApps = getActivity()
						.getPackageManager().queryIntentActivities(goToMarket,
								0);

				if (otherApps.size() > 0) {
					startActivity(goToMarket);
				}
			}
		});

		// Auto dismiss dialog (5 seconds) and turn off blocking back button
		stepLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This runs 5000 ms after creation. Back is unblocked before dismissing, so even a
				// failed dismiss leaves the activity usable.
				if(mActivity != null) {
					mActivity.setBlockBackButton(false);
				}
				// dismiss can throw if the fragment's state was already saved or it is detached by
				// then, so the failure is only printed.
				try {
					dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, 5000);

		return dialog;
	}
	
	public void setActivity(MainActivity activity){
		mActivity = activity;
	}
}

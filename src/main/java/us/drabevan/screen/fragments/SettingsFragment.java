/*
 * Shows the settings screen, choosing the premium or free preference XML by Constants.PREMIUM at
 * creation. It always wires a rate link to the store listing. In the free build, the "proversion"
 * and "duration" entries start an in-app purchase of "pro_version" through the Bridge's IabHelper,
 * so setBridge must be called before they are tapped. The purchase listener sets Constants.PREMIUM
 * and saves "premium" in the "RecScreenRecorder" preferences when the item was bought or is
 * already owned, and shows a PremiumDialog after a new purchase.
 */
package us.drabevan.screen.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import java.util.List;

import us.drabevan.screen.Constants;
import us.drabevan.screen.PremiumDialog;
import us.drabevan.screen.R;
import us.drabevan.screen.interfaces.Bridge;
import us.drabevan.screen.util.IabHelper;
import us.drabevan.screen.util.IabResult;
import us.drabevan.screen.util.Purchase;

public class SettingsFragment extends PreferenceFragment{
	private SharedPreferences mPrefs;
	private Bridge mBridge;

	public static SettingsFragment newInstance(Object... params) {
		return new SettingsFragment();
	}

	public void setBridge(Bridge bridge) {
		mBridge = bridge;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mPrefs is used here only to save the premium flag from the purchase listener.
		mPrefs = getActivity().getSharedPreferences("RecScreenRecorder",
				Context.MODE_PRIVATE);
		
		// The XML is chosen once. A later change to PREMIUM does not reload this screen.
		if (Constants.PREMIUM) {
			addPreferencesFromResource(R.xml.settings_pro);
		} else {
			addPreferencesFromResource(R.xml.settings);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Preferences were added in onCreate, so lookups work here. The "rating" key must exist in
		// both XML files, or this throws NullPointerException.
		Preference ratePref = (Preference) findPreference("rating");
		ratePref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());				  		
			  		Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
			  		List<ResolveInfo> otherApps = getActivity().getPackageManager().queryIntentActivities(rateAppIntent, 0);
			  		// The store intent is started only when something resolves it, avoiding
			  		// ActivityNotFoundException.
			  		if (otherApps.size() > 0) {
			  			startActivity(rateAppIntent);
			  		}
			  		return true;
	        }});
		
		// "proversion" and "duration" are looked up only in the free build, so only the free XML
		// must define them.
		if (!Constants.PREMIUM) {
			Preference proPref = (Preference) findPreference("proversion");
			proPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference pref){
					Log.d("Recorder", "showBuyDialog is premium? " + Constants.PREMIUM);
					try {
						// Request code 10001, and the outcome arrives in
						// mPurchaseFinishedListener. Any exception, such as a missing helper or
						// account, shows the account error toast.
						mBridge.getHelper().launchPurchaseFlow(getActivity(), "pro_version", 10001, mPurchaseFinishedListener, "premium");

					} catch (Exception e) {
						e.printStackTrace();
						showToast(getString(R.string.account_error));
					}
					return false;
				}
			});
			
			Preference durationPref = (Preference) findPreference("duration");
			durationPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
				// In the free build, tapping duration shows the buy prompt. MyRecorder ignores
				// this preference unless PREMIUM is set.
				public boolean onPreferenceClick(Preference preference) {
					showPremiumAlert();
					return false;
				}
				});
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void showPremiumAlert() {
		Log.v("Premium", "Show Premium Alert");
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.buy_premium))
		.setPositiveButton(getString(R.string.buy_button),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						mBridge.getHelper().launchPurchaseFlow(getActivity(),
								"pro_version", 10001, mPurchaseFinishedListener, "premium");

					} catch (Exception e) {
						e.printStackTrace();
						showToast(getString(R.string.account_error));
					}
				}
			})
				.setNegativeButton(getString(R.string.cancel_button),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Cancel just closes the prompt without buying.
							dialog.cancel();
						}
					})
				.show();
	}

	private void showToast(String message) {
		Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
            	// Response 7 is handled like a purchase: the flag is set and saved. Other failures
            	// are only logged.
            	if(result.getResponse() == 7){
            		//Already bought
            		showToast("You already own this item!");          	
            		Constants.PREMIUM = true;
                	SharedPreferences.Editor editor = mPrefs.edit();
                	editor.putBoolean("premium", true);
                	// commit writes synchronously, so the flag is stored before the listener
                	// returns.
                	editor.commit();
                }
            	Log.v("Premium", "Error: " + result.getMessage() + "    resp:" + result.getResponse());
                return;
            }      
            else if (purchase.getSku().equals("pro_version")) {
            	//Premium bought!
            	Constants.PREMIUM = true;
            	SharedPreferences.Editor editor = mPrefs.edit();
            	editor.putBoolean("premium", true);
            	editor.commit();
            	
                PremiumDialog premiumDialog = new PremiumDialog();
                // The dialog is shown through the Bridge's support FragmentManager, because
                // PremiumDialog is a support-library DialogFragment.
                premiumDialog.show(mBridge.getMainSupportFragmentManager(), null);
                
            }
        }
    };
}

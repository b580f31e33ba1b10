/*
 * Settings screen that shows one preference fragment at a time in a single container under one
 * tag, switching from the main list to the watermark fragment on request. It listens for two
 * broadcasts: one sends the task to the back while the activity is started, the other finishes it
 * unless Singleton reports busy. A static flag set in onStart and cleared in onStop records
 * whether any instance is started. Each resume resets recording preferences and, if Singleton
 * forbids changing settings, warns once per instance. The first back press shows an interstitial
 * and then lets normal back handling run.
 */
package us.drabevan.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import androidx.activity.OnBackPressedCallback;

import us.drabevan.screen.dialog.MaterialDialogDelegate;
import us.drabevan.screen.helpers.DialogHelper;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.helpers.SdkHelper;
import us.drabevan.screen.service.FloatingViewService;
import us.drabevan.screen.utils.PhUtils;

public class ScreenRecorderPreferenceActivity extends BaseActivity implements ICanHandleDialogActivity,
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback{
    /**
     * When the launch intent's "action" extra equals this value, a fresh onCreate opens the
     * watermark fragment directly.
     */
    public static final String EXTRA_ACTION = "click_personalized_watermark";
    /**
     * Reused by onPreferenceStartFragment so repeated opens share one instance. It is recovered
     * from the fragment manager after recreation if it was the current fragment.
     */
    WatermarkPreferenceFragment watermarkPreferenceFragment;
    /**
     * Both fragments use this tag, so findFragmentByTag returns whichever one is currently shown.
     */
    private static final String MY_FRAGMENT_TAG = "MY_FRAGMENT";

    public String action;

    /**
     * Static, so it is shared by all instances. It is true between onStart and onStop and gates
     * the MOVE_TASK_TO_BACK handling.
     */
    private static boolean sActive = false;

    private final MaterialDialogDelegate materialDialogDelegate
            = new MaterialDialogDelegate(this);
    /**
     * Disabling itself before re-dispatching is needed: otherwise onBackPressed would call this
     * callback again and recurse. With it disabled, the next handler pops the back stack or
     * finishes the activity.
     */
    private OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            PhUtils.showInterstitialAdOnNextActivity(ScreenRecorderPreferenceActivity.this);
            this.setEnabled(false);
            ScreenRecorderPreferenceActivity.this.getOnBackPressedDispatcher().onBackPressed();
        }
    };
    /**
     * noOp is passed as the OK action of the settings warning dialog, so pressing OK only closes
     * it.
     */
    private static void emptyAction(){}
    public static void noOp(){
        emptyAction();
    }
    public static MaterialDialogDelegate getMaterialDialogDelegate(ScreenRecorderPreferenceActivity parent){
        return parent.materialDialogDelegate;
    }
    private final BroadcastReceiver broadcastReceiver=new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            ScreenRecorderPreferenceActivity.dispatchBroadcastEvent(ScreenRecorderPreferenceActivity.this, intent);
        }
    };

    public static void dispatchBroadcastEvent(ScreenRecorderPreferenceActivity myActivity, Intent intent){
        myActivity.handleBroadcastEvent(intent);
    }

    private IntentFilter getIntentFilter(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT");
        filter.addAction("MOVE_TASK_TO_BACK");
        return filter;
    }

    /**
     * With IS_MESSAGE_EVENT true, only MOVE_TASK_TO_BACK is acted on, and only while the activity
     * is started. Without that extra, only the cancel action is acted on, and it finishes the
     * activity unless Singleton is busy. For example, MOVE_TASK_TO_BACK sent without the extra is
     * ignored.
     */
    private void handleBroadcastEvent(Intent intent){
        boolean isMessageEvent = false;
        if(intent.getExtras() != null)
            isMessageEvent = intent.getExtras().getBoolean("IS_MESSAGE_EVENT", false);
        String action = intent.getAction();
        if(isMessageEvent){
            if(action != null && action.equals("MOVE_TASK_TO_BACK")
                    && isActive()){
                try {
                    // moveTaskToBack(true) moves the whole task back, whether or not this activity
                    // is the task's root.
                    runOnUiThread(() -> moveToBack(ScreenRecorderPreferenceActivity.this));
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }

        }else{
            if(action != null && action.equals("us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT")
                    && !Singleton.getInstance().isBusy()) {
                finish();
            }
        }
    }

    private static boolean isActive(){
        return sActive;
    }

    public static void moveToBack(ScreenRecorderPreferenceActivity settingsActivity){
        settingsActivity.moveTaskToBackNow();
    }

    private void moveTaskToBackNow(){
        moveTaskToBack(true);
    }

    /**
     * On API 23 and later, after returning from the overlay request, starts FloatingViewService
     * with ACTION_INIT, but only if overlays are now allowed and the floating-button setting is
     * on. That setting defaults to false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(SdkHelper.isGreaterOrEquals23){
            if (DialogHelper.REQUEST_CODE_DEVELOPER_OPTION == requestCode) {
                if (Settings.canDrawOverlays(this)) {
                    if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.settings_key_show_floating_button), false)) {
                        Intent intent = new Intent(this, FloatingViewService.class);
                        intent.setAction("ACTION_INIT");
                        startService(intent);
                    }
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_new);
        // From API 33 the receiver is registered as not exported; older levels require the app's own permission.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, getIntentFilter(), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, getIntentFilter(), Constants.NOT_EXPORTED_RECEIVER_PERMISSION, null);
        }
        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is at least started.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        action = getIntent().getStringExtra("action");

        //region actionbar style
        ActionBar ab = getSupportActionBar();
        if(ab!=null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(R.string.settings);
        }
        //endregion

        if(savedInstanceState == null) {
            // Fresh start: show the main fragment. If the launch extra asks for the watermark, it
            // is replaced at once; caller and pref are passed as null because
            // onPreferenceStartFragment ignores them.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_new_container, new ScreenRecorderPreferenceFragment(), MY_FRAGMENT_TAG)
                    .commit();
            if (EXTRA_ACTION.equals(action))
                onPreferenceStartFragment(null, null);
        }
        else{
            // After recreation the fragment manager has already restored whatever held the tag. A
            // watermark fragment is kept for reuse; anything else, including nothing, is replaced
            // with a new main fragment.
            PreferenceFragmentCompat pref = (PreferenceFragmentCompat)getSupportFragmentManager().findFragmentByTag(MY_FRAGMENT_TAG);
            if(pref instanceof WatermarkPreferenceFragment){
                WatermarkPreferenceFragment wmPref =
                        (WatermarkPreferenceFragment)pref;
                watermarkPreferenceFragment = wmPref;
            }
            else{
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settings_new_container, new ScreenRecorderPreferenceFragment(), MY_FRAGMENT_TAG)
                        .commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ignores which preference was clicked and always opens the watermark fragment. The back-stack
     * entry makes back return to the main list.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(watermarkPreferenceFragment == null)
            watermarkPreferenceFragment = new WatermarkPreferenceFragment();
        fragmentManager.beginTransaction()
                .addToBackStack("WatermarkPreferenceFragment")
                .replace(R.id.settings_new_container, watermarkPreferenceFragment, MY_FRAGMENT_TAG)
                .commit();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, before the settings warning is checked.
        PreferenceHelper.getInstance(this).resetRecordingPreferences();
        showDialogSettingsNotSafeToChange();
    }

    /**
     * Per-instance flag, so the warning appears at most once per activity instance even across
     * several resumes. A recreated activity starts with it false again.
     */
    private boolean mAlertIsShown = false;
    private void showDialogSettingsNotSafeToChange(){
        if(Singleton.getInstance().canChangeSettings())
            return;
        else if(!mAlertIsShown){
            mAlertIsShown = true;
            materialDialogDelegate.showSimpleAlertDialogOk(
                    getString(R.string.dialog_not_safe_to_change_settings),
                    () -> noOp());
        }
    }

    @Override
    public void showSimpleAlertDialogOk(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getMaterialDialogDelegate(ScreenRecorderPreferenceActivity.this)
                        .showSimpleAlertDialogOk(message);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setActive(true);
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop, so broadcasts handled from this point on no longer count
        // the activity as started.
        setActive(false);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; every created instance registers exactly once.
        unregisterReceiver(broadcastReceiver);
    }

    private static void setActive(boolean value){
        sActive = value;
    }
}

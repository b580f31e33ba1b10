package us.drabevan.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.contract.ActivityResultContracts;

import us.drabevan.screen.activityResult.RequestIntentResultLauncher;
import us.drabevan.screen.controls.CustomWatermarkPreference;
import us.drabevan.screen.coroutineTasks.LoadWatermarkFileCoroutineTask;
import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.helpers.Toasts;
import us.drabevan.screen.utils.PhUtils;

public class WatermarkPreferenceFragment extends PreferenceFragmentCompatCoroutine {
    /**
     * Looked up by key in initWatermark; null before onCreateView or when the key is missing from
     * the XML.
     */
    private CustomWatermarkPreference mCustomWatermarkPreference;
    /**
     * Last requested loader state, applied again by initWatermark when the view is recreated.
     */
    private boolean LoaderVisibility;
    /**
     * Cleared while launchJob is called and set again right after it returns.
     */
    private boolean canExecuteUploadWatermark = true;
    /**
     * Created in onCreate and registered as a lifecycle observer there.
     */
    private RequestIntentResultLauncher<String, Uri> requestIntentResult;

    /**
     * Stores the state in LoaderVisibility even when the preference is null, so it can be applied
     * once the preference exists.
     */
    private void changeLoaderVisibility(boolean mIsUploading) {
        if (mCustomWatermarkPreference != null) {
            mCustomWatermarkPreference.mIsUploading = mIsUploading;
            if (mIsUploading) {
                mCustomWatermarkPreference.showUploadLoader(getContext());
            } else {
                mCustomWatermarkPreference.hideUploadLoader();
            }
        }
        LoaderVisibility = mIsUploading;
    }

    /**
     * The upload click handler is installed from inside the preference's onPostExecute callback,
     * not directly, and the preference's controls are initialised afterwards.
     */
    private void initWatermark() {
        mCustomWatermarkPreference = (CustomWatermarkPreference) findPreference(getString(R.string.settings_key_show_watermark_custom_image));
        if (mCustomWatermarkPreference != null) {
            changeLoaderVisibility(LoaderVisibility);
            mCustomWatermarkPreference.setOnPostExecuteListener(new PostExecuteListener() {
                @Override
                public void onPostExecute(boolean isSuccess) {
                    mCustomWatermarkPreference.setOnClickListenerButtonUpload(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Upload proceeds only when the host is
                            // ScreenRecorderPreferenceActivity.
                            if (!Helper.instanceOf(getActivity(), ScreenRecorderPreferenceActivity.class)) {
                                return;
                            }
                            showUploadLoader();
                            // When the Singleton is busy, the loader is hidden again and a toast
                            // explains why; otherwise the picker opens and the preference is
                            // disabled.
                            if (!Singleton.getInstance().isBusy()) {
                                PhUtils.ignoreNextAppStart();
                                requestIntentResult.request("image/*");
                                mCustomWatermarkPreference.setEnabled(false);
                            } else {
                                hideUploadLoader();
                                Toasts.INSTANCE.showShort(getActivity(), R.string.wait_the_last_operation);
                            }
                        }
                    });
                }
            });
            mCustomWatermarkPreference.initControls(getContext());
            // Editing is allowed only when the Singleton allows settings changes.
            mCustomWatermarkPreference.setEnabled(Singleton.getInstance().canChangeSettings());
        }
    }

    /**
     * Shows a dialog that cannot be cancelled from outside and closes only through its OK button.
     */
    private void showError(int messageId) {
        new AlertDialog.Builder(requireActivity()).
                setCancelable(false)
                .setTitle(null)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    public void hideUploadLoader() {
        changeLoaderVisibility(false);
    }

    /**
     * Controls are rebuilt after a configuration change so they match the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mCustomWatermarkPreference != null) {
            mCustomWatermarkPreference.initControls(getContext());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity's result registry with the GetContent contract: the input is a MIME
        // type and the result is the picked Uri.
        requestIntentResult = new RequestIntentResultLauncher<String, Uri>(requireActivity().getActivityResultRegistry(), new ActivityResultContracts.GetContent()) {
            @Override
            public void handleResultRequest(Uri uri) {
                // Results that arrive while the fragment is not attached are ignored and the
                // loader is left as it is.
                if (isDetached() || !isAdded()) {
                    return;
                }
                // A null uri, which is what a cancelled picker returns, or an active countdown or
                // recording only hides the loader.
                if (uri != null && !Singleton.getInstance().isCounting() && !Singleton.getInstance().isRecording()) {
                    if (canExecuteUploadWatermark) {
                        canExecuteUploadWatermark = false;
                        launchJob(new LoadWatermarkFileCoroutineTask(requireActivity(), uri) {
                            @Override
                            public void onPostExecuteOnUI(final LoadWatermarkFileCoroutineTask.ResultData resultData) {
                                hideUploadLoader();
                                if (isDetached()) {
                                    Helper.logD("WatermarkPreferenceFragment: Activity is dead");
                                    return;
                                }
                                switch (resultData.getStatus()) {
                                    case SUCCESS:
                                        // A SUCCESS result without an existing file shows the same
                                        // wrong-file-type error as UNKNOWN_ERROR and
                                        // FAILED_WRONG_FILE_TYPE.
                                        if (resultData.getFile() != null && resultData.getFile().exists()) {
                                            putUploadedWatermark(resultData.getFile().getAbsolutePath());
                                        } else {
                                            showError(R.string.watermark_dialog_wrong_file_type);
                                        }
                                        break;
                                    case UNKNOWN_ERROR:
                                    case FAILED_WRONG_FILE_TYPE:
                                        showError(R.string.watermark_dialog_wrong_file_type);
                                        break;
                                }
                            }

                            @Override
                            public void onPreExecuteOnUI() {
                                showUploadLoader();
                            }
                        });
                        canExecuteUploadWatermark = true;
                    }
                } else {
                    hideUploadLoader();
                }
            }
        };
        // Observing the lifecycle lets the launcher follow the fragment's lifecycle events.
        getLifecycle().addObserver(requestIntentResult);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.watermark_setup, rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        initWatermark();
        return view;
    }

    /**
     * Controls are refreshed on every resume, for example after returning from the picker.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mCustomWatermarkPreference != null) {
            mCustomWatermarkPreference.initControls(getContext());
        }
    }

    /**
     * Stores the upload path first, then reads the preferences and passes the current watermark
     * name to the preference so it can refresh.
     */
    public void putUploadedWatermark(final String path) {
        PreferenceHelper.putString(getContext(), R.string.settings_key_custom_watermark_upload_path, path);
        PreferenceHelper.preferences(getActivity(), new PostExecuteListener() {
            @Override
            public void onGetRecordingPreferences(RecordingPreferences preferences) {
                if (preferences == null) {
                    Helper.logW("WatermarkPreferenceFragment.uploadWatermark preferences is null");
                    return;
                }
                if (mCustomWatermarkPreference != null) {
                    mCustomWatermarkPreference.onCustomWatermarkUploaded(preferences.getCustomWatermarkCurrent());
                }
            }
        });
    }

    public void showUploadLoader() {
        changeLoaderVisibility(true);
    }
}

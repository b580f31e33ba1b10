/*
 * Backs a RecyclerView that lists recorded videos, ad rows placed between them and a footer that
 * counts the videos, and carries out the actions on each video: play, share, trim, rename, delete,
 * move and watermark. The shared list `videos` is rebuilt by loadVideos and edited by addPath,
 * addUri, deleteVideo and updateVideo, mostly while holding `lock`. Ad rows are stripped by
 * removeAndNotify and put back by reloadNativeAds. getItemViewType maps each position to a type
 * code, onCreateViewHolder turns that code into a holder, and onBindViewHolder hands the holder,
 * by its class, to a bind method that attaches listener objects which call back into onItemAction
 * and the other action methods. Changes made off the UI thread reach RecyclerView through
 * runOnUiThread, which needs the context to be a MainActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.inmobi.ads.InMobiNative;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import us.drabevan.screen.MainActivity;
import us.drabevan.screen.R;
import us.drabevan.screen.dialog.FfmpegProgressDialog;
import us.drabevan.screen.dialog.SimpleAlertDialog;
import us.drabevan.screen.service.ScreenRecorderService;
import us.drabevan.screen.trimvideo.TrimVideoActivity;

public class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public interface AdapterListener
    {
        void onItemChanged(int index);
        
        void onListEmpty();
    }
    
    public interface ViewListener
    {
    
    }
    public interface DataSetListener
    {
    
    }
    public interface TrimListener
    {
    
    }
    public interface MenuListener
    {
    
    
    }
    /**
     * Assigned from outside. removeAndInsertNativeAds casts it to ReloadListener, so any value
     * stored here must implement that interface.
     */
    public MenuListener dataListener;
    public ViewListener          viewListener;
    /**
     * addPath and addUri cast this to ItemAddedListener when a MainActivity is present, so it must
     * implement that interface.
     */
    public DataSetListener       clickListener;
    /**
     * Cast to DataLoadedListener by the constructor and by loadVideos, so it must be non-null and
     * implement that interface.
     */
    public TrimListener          eventListener;
    /**
     * The constructor does not set this. deleteVideo calls it without a null check whenever
     * pendingItems is empty, so it must be assigned before any delete.
     */
    public AdapterListener       adapterListener;
    public final Context                       context;
    /**
     * Holds both video items and the ad rows inserted between them, with one adapter position per
     * element. Iterating a CopyOnWriteArrayList walks a snapshot, so the for-each loops here do
     * not throw when other code adds or removes items at the same time. loadVideos replaces the
     * whole list object, so a list passed to the constructor stops being the adapter's list after
     * the first reload.
     */
    public       CopyOnWriteArrayList<BaseItem> videos;
    public ArrayList<InMobiNative> nativeAds;
    /**
     * Monitor for rebuilding and editing `videos` in loadVideos, updateVideo, deleteVideo, addPath
     * and addUri.
     */
    public final   Object                  lock        = new Object();
    /**
     * Rotating queue of local ad definitions parsed from the bundled ad.json. It is created lazily
     * by getLocalAdQueue and is also the monitor in removeAndInsertNativeAds.
     */
    public LinkedList<NativeAdData> localAds;
    /**
     * Uptime in milliseconds of the last accepted loadVideos call, used to drop calls that come
     * less than 2000 ms apart.
     */
    public long    lastLoadTime;
    /**
     * Set to true by showMoreMenu for temporary videos and passed to MoveFileTask as its
     * toInternal argument.
     */
    public boolean moveInProgress;
    /**
     * File picked by the "move" menu action. It is kept here until the document tree picker
     * returns and moveToDocument runs.
     */
    public File    movingFile;
    
    /**
     * Items that removeFromList takes out before asking MainActivity to delete them. When this is
     * empty, deleteVideo reports onListEmpty.
     */
    public List<BaseItem> pendingItems = new ArrayList<>();
    /**
     * While a recording is in progress, addVideo skips the file at this path so that the file
     * still being written does not get a list entry.
     */
    public String         lastRecordedPath;
    public int            pendingCount = 0;
    
    /**
     * Ad rows are inserted only when there is at least one video and ads are enabled; the refresh
     * argument is false because no views exist yet. The final step reports onDataLoaded(false) to
     * eventListener.
     */
    public ScreenAdapter(Context activity, CopyOnWriteArrayList<BaseItem> videoList, ViewListener viewListener, TrimListener eventListener, DataSetListener
            clickListener)
    {
        videos = videoList;
        context = activity;
        if(getVideoCount() > 0 && AppSettings.getInstance().shouldShowAds())
        {
            reloadNativeAds(false);
        }
        this.viewListener = viewListener;
        this.eventListener = eventListener;
        this.clickListener = clickListener;
        ((DataLoadedListener)eventListener).onDataLoaded(false);
    }
    
    public static ViewListener getViewListener(ScreenAdapter adapter)
    {
        return adapter.viewListener;
    }
    
    /**
     * Builds an intent for ScreenRecorderService with the given action. It returns true only if
     * the service resolves and, on Oreo or later, startForegroundService does not throw. On Oreo
     * or later the EXTRA_FOREGROUND flag is added, and a startup exception is logged and turns the
     * result to false. It returns false when context is null.
     */
    public final boolean sendServiceAction(String action)
    {
        boolean result = false;
        if(context != null)
        {
            Intent serviceIntent = new Intent(context, ScreenRecorderService.class);
            serviceIntent.setAction(action);
            if(Utils.isServiceAvailable(context, serviceIntent))
            {
                result = true;
                if(Utils.isOreoOrLater())
                {
                    serviceIntent.putExtra(IntentKeys.EXTRA_FOREGROUND, true);
                    try
                    {
                        context.startForegroundService(serviceIntent);
                        
                    }
                    catch(Exception exception)
                    {
                        Logger2.log("ScreenAdapter");
                        Logger2.recordException(exception);
                        result = false;
                    }
                }
                else
                {
                    context.startService(serviceIntent);
                }
            }
        }
        return result;
    }
    /**
     * Counts every element of `videos`, ad rows included. It returns 0 when the list is null.
     */
    public int getVideoCount()
    {
        int result = 0;
        if(videos != null)
        {
            result = videos.size();
        }
        return result;
    }
    @androidx.annotation.Nullable
    public final MainActivity getMainActivity()
    {
        MainActivity result = null;
        if(context != null && Utils.isExactClass(context, MainActivity.class))
        {
            result = (MainActivity)context;
        }
        return result;
    }
    /**
     * Lazy creation gives later calls one stable queue object. removeAndInsertNativeAds
     * synchronizes on that object.
     */
    public final LinkedList<NativeAdData> getLocalAdQueue()
    {
        if(localAds == null)
        {
            localAds = new LinkedList<>();
        }
        return localAds;
    }
    /**
     * Deletes every ad row from `videos`, destroying InMobi natives first, then destroys and
     * clears nativeAds and posts a full notifyDataSetChanged to the UI thread. Each removal is
     * inside its own try, so one failing ad does not stop the rest from being removed.
     */
    public void removeAndNotify()
    {
        if(videos == null)
        {
            return;
        }
        // Walks from the end so that removing index i does not shift the indices still to be
        // visited.
        for(int i = videos.size() - 1; i >= 0; i--)
        {
            if(!isInvalidPosition(i))
            {
                BaseItem videoBase = videos.get(i);
                if(videoBase != null && videoBase.isAd())
                {
                    try
                    {
                        if(videoBase.isInMobiAd())
                        {
                            if(videoBase.nativeAd != null)
                            {
                                videoBase.nativeAd.destroy();
                            }
                        }
                        videos.remove(i);
                    }
                    catch(Throwable throwable)
                    {
                        Utils.logError("ursdebug", throwable);
                    }
                }
            }
        }
        if(nativeAds != null)
        {
            for(InMobiNative nativeAd : nativeAds)
            {
                nativeAd.destroy();
            }
            nativeAds.clear();
        }
        runOnUiThread(() -> {
            try
            {
                notifyDataSetChanged();
            }
            catch(Throwable throwable)
            {
                Utils.logError("ursdebug", throwable);
            }
        });
    }
    
    /**
     * With ads enabled, rebuilds the ad rows under the local ad queue's monitor. removeAndNotify
     * strips all ad rows and reloadNativeAds(true) reinserts them and posts a refresh. The reload
     * listener is told afterwards. With ads disabled, only AdsRemovedRunnable is posted to the UI
     * thread.
     */
    public void removeAndInsertNativeAds()
    {
        if(AppSettings.getInstance().shouldShowAds())
        {
            synchronized(getLocalAdQueue())
            {
                Utils.markStart("removeAndInsertNativeAds");
                removeAndNotify();
                reloadNativeAds(true);
            }
            if(dataListener != null)
            {
                ((ReloadListener)dataListener).onAdsReloaded();
            }
        }
        else
        {
            runOnUiThread(new AdsRemovedRunnable(this));
        }
    }
    @Override
    public int getItemCount()
    {
        int result = 0;
        if(videos != null)
        {
            result = videos.size();
            if(result == 0)
            {
                result = 1;
            }
            else
            {
                result++;
            }
        }
        return result;
    }
    @Override
    public int getItemViewType(int position)
    {
        final int type;
        if(videos == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.getItemViewType: mDataSet is null", false);
            return 0;
        }
        if(position == videos.size())
        {
            type = 2;
        }
        else if(isInvalidPosition(position))
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.getItemViewType: wrong position " + position, false);
            type = 0;
        }
        else if(videos.get(position) != null && videos.get(position).isInMobiAd())
        {
            type = 3;
        }
        else if(videos.get(position) != null && videos.get(position).isLocalAd())
        {
            type = 4;
        }
        else if(videos.get(position) != null && !videos.get(position).isAd())
        {
            type = 1;
        }
        else
        {
            type = 0;
        }
        return type;
    }
    
    /**
     * Chooses the message by recording state. The context is cast to AppCompatActivity to get the
     * fragment manager, so a non-AppCompat context would throw here.
     */
    public final void showLockedFeatureDialog()
    {
        final @StringRes int msg;
        if(AppSettings.getInstance().recording || AppSettings.getInstance().recordingPending)
        {
            msg = R.string.stop_recording_to_unlock_feature;
        }
        else
        {
            msg = R.string.wait_the_last_operation;
        }
        
        if(context != null)
        {
            final FragmentManager fm =((AppCompatActivity)context).getSupportFragmentManager();
            SimpleAlertDialog.create(context).setMessage(getString(msg)).setOkButtonText(android.R.string.ok).showSafely(fm, "tag");
        }
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderParam, int position)
    {
        if(videos == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.onBindViewHolder context is null", false);
        }
        else if(position < 0 || position > videos.size())
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.onBindViewHolder: wrong position " + position, false);
        }
        else if(getMainActivity() == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.onBindViewHolder context is null", false);
        }
        else
        {
            Resources resources = getMainActivity().getResources();
            if(Utils.isExactClass(holderParam, AdViewHolder.class))
            {
                bindAdViewHolder((AdViewHolder)holderParam, position, resources);
            }
            else if(Utils.isExactClass(holderParam, LocalAdViewHolder.class))
            {
                bindLocalAdViewHolder((LocalAdViewHolder)holderParam, position, resources);
            }
            else if(Utils.isExactClass(holderParam, ItemHolder.class))
            {
                bindMyViewHolder((ItemHolder)holderParam, position, resources);
            }
            else if(Utils.isExactClass(holderParam, VideoFooterViewHolder.class))
            {
                bindFooterViewHolder((VideoFooterViewHolder)holderParam, resources);
            }
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder result = null;
        if(parent == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.onCreateViewHolder: parent is null", true);
            result = new SimpleViewHolder(new View(getMainActivity()));
        }
        else
        {
            switch (viewType)
            {
                case 1:
                    View view = null;
                    try
                    {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_video_cell, parent, false);
                    }
                    catch(Throwable throwable)
                    {
                        Utils.logError("ursdebug", throwable);
                    }
                    if(view == null)
                    {
                        result = new SimpleViewHolder(new View(getMainActivity()));
                    }
                    else
                    {
                        result = new ItemHolder(view);
                    }
                    break;
                case 2:
                    View footerView = null;
                    try
                    {
                        footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_video_footer, parent, false);
                    }
                    catch(Throwable throwable)
                    {
                        Utils.logError("ursdebug", throwable);
                    }
                    
                    if(footerView == null)
                    {
                        result = new SimpleViewHolder(new View(getMainActivity()));
                    }
                    else
                    {
                        TextView footerText = footerView.findViewById(R.id.tv_list_video_footer);
                        // The footer's bottom margin comes from one of four dimensions, picked by
                        // whether the screen is small and whether Utils.isSupported returns true.
                        // It is applied only when the text view uses LinearLayout parameters.
                        if(footerText != null && Utils.isExactClass(footerText.getLayoutParams(), LinearLayout.LayoutParams.class))
                        {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)footerText.getLayoutParams();
                            if(params != null && getMainActivity() != null)
                            {
                                boolean small = Utils.isSmallScreen(getMainActivity());
                                boolean supported = Utils.isSupported();
                                float margin;
                                if(small)
                                {
                                    if(supported)
                                    {
                                        margin = getMainActivity().getResources().getDimension(R.dimen.video_footer_margin_bottom_premium);
                                    }
                                    else
                                    {
                                        margin = getMainActivity().getResources().getDimension(R.dimen.video_footer_margin_bottom_ad);
                                    }
                                }
                                else
                                {
                                    if(supported)
                                    {
                                        margin = getMainActivity().getResources().getDimension(R.dimen.video_footer_margin_bottom_premium_large);
                                    }
                                    else
                                    {
                                        margin = getMainActivity().getResources().getDimension(R.dimen.video_footer_margin_bottom_ad_large);
                                    }
                                }
                                params.bottomMargin = (int)margin;
                            }
                        }
                        result = new VideoFooterViewHolder(footerView);
                    }
                    break;
                case 3:
                    View adView = null;
                    try
                    {
                        adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ad_cell, parent, false);
                    }
                    catch(Throwable throwable)
                    {
                        Utils.logError("ursdebug", throwable);
                    }
                    if(adView == null)
                    {
                        result = new SimpleViewHolder(new View(getMainActivity()));
                    }
                    else
                    {
                        result = new AdViewHolder(adView);
                    }
                    break;
                case 4:
                    View localAdView = null;
                    try
                    {
                        localAdView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_local_ad_cell, parent, false);
                    }
                    catch(Throwable throwable)
                    {
                        Utils.logError("ursdebug", throwable);
                    }
                    if(localAdView == null)
                    {
                        result = new SimpleViewHolder(new View(getMainActivity()));
                    }
                    else
                    {
                        result = new LocalAdViewHolder(localAdView);
                    }
                    break;
                case 0:
                default:
                    result = new SimpleViewHolder(new View(getMainActivity()));
                    break;
            }
        }
        return result;
    }
    /**
     * Central handler for per-video actions, called from the popup menu and from the row buttons.
     * Items without a file are ignored. Utils.markAction is recorded before the action is
     * dispatched.
     */
    public final void onItemAction(final int id, final BaseItem videoBase, int position)
    {
        if(Utils.isPremiumUnlocked())
        {
            showLockedFeatureDialog();
            return;
        }
        if(!videoBase.hasFile())
        {
            return;
        }
        Utils.markAction();
        // Each case pairs a menu item id with the matching content-description string id, so
        // callers may pass either.
        switch (id)
        {
            case R.id.action_delete:
            case R.string.cd_delete_video:
                confirmDelete(videoBase, position);
                break;
            case R.id.action_trim:
            case R.string.cd_trim_video:
                // Videos shorter than 2000 ms get a confirmation dialog that states a 2-second
                // minimum, and OK in that dialog goes through TrimConfirmListener. If there is no
                // MainActivity, the trim screen opens directly.
                if(videoBase.getVideoDuration() < 2000)
                {
                    try
                    {
                        if(getMainActivity() != null)
                        {
                            try
                            {
                                new AlertDialogBuilder.Builder(getMainActivity()).setCancelable(false).setTitle(null).setMessage(formatString(R.string.dialog_trim_minimum_length, 2))
                                        .setIcon(R.mipmap.ic_launcher).setPositiveButton(android.R.string.ok, new TrimConfirmListener(this, videoBase))
                                        .setNegativeButton(android.R.string.cancel, null).show();
                            }
                            catch(Throwable throwable)
                            {
                                Utils.logError("ursdebug", throwable);
                            }
                        }
                        else
                        {
                            openTrimActivity(videoBase);
                        }
                    }
                    catch(Throwable throwable)
                    {
                        Utils.logError("ursdebug", throwable);
                    }
                }
                else
                {
                    openTrimActivity(videoBase);
                }
                break;
            case R.id.action_share:
            case R.string.cd_share_video:
                if(videoBase.isAd() || !videoBase.hasFile())
                {
                    Utils.logWarning(getMainActivity(), "failed to share, ad or path is null on share", false);
                }
                else
                {
                    // A local file is handed to MediaScannerConnection first, and
                    // ShareScanCompletedListener does the sharing once the scan completes. A Uri
                    // item is shared at once with its own Uri.
                    if(videoBase instanceof LocalFileItem)
                    {
                        MediaScannerConnection.scanFile(
                            getMainActivity(),
                            new String[] {((LocalFileItem)videoBase).file.getAbsolutePath()},
                            null,
                            new ShareScanCompletedListener(this, videoBase)
                        );
                        
                    }
                    else if(videoBase instanceof UriVideo)
                    {
                        shareVideo(videoBase.getName(), ((UriVideo)videoBase).getUri());
                    }
                }
                break;
            case R.id.action_rename:
            case R.string.cd_rename_video:
                renameVideo(videoBase, position);
                break;
            case R.string.cd_play_video:
                if(videoBase.hasFile())
                {
                    if(videoBase instanceof UriVideo && ((UriVideo)videoBase).getUri() != null)
                    {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(((UriVideo)videoBase).getUri(), "video/*");
                        Intent chooseIntent = Intent.createChooser(intent, getString(R.string.select_player));
                        // The chooser starts only when some app can handle the raw ACTION_VIEW
                        // intent. Only then is action 1 registered with AppSettings.
                        if(intent.resolveActivity(getMainActivity().getPackageManager()) != null)
                        {
                            getMainActivity().startActivity(chooseIntent);
                            AppSettings.getInstance().registerAction(1);
                        }
                    }
                    else if(videoBase instanceof LocalFileItem && ((LocalFileItem)videoBase).file != null)
                    {
                        // Local files are scanned first, and PlayScanCompletedListener starts
                        // playback after the scan.
                        MediaScannerConnection.scanFile(
                            getMainActivity(),
                            new String[] {((LocalFileItem)videoBase).file.getAbsolutePath()},
                            null,
                            new PlayScanCompletedListener(this)
                        );
                        
                    }
                }
                break;
            case R.id.action_watermark:
                // Loads the recording preferences asynchronously, and WatermarkClickCallback
                // continues with the selected item.
                AdUtils.loadPreferences(getMainActivity(), new WatermarkClickCallback(this, videoBase));
                break;
            default:
                break;
        }
    }
    /**
     * Passes the video to TrimVideoActivity as extras: a Uri item sends its Uri, relative path and
     * path, while a local file sends only its absolute path. Ads, items without a file, other item
     * types and a missing MainActivity all return without starting anything.
     */
    public final void openTrimActivity(BaseItem videoBase)
    {
        Activity context = getMainActivity();
        if(context == null || videoBase.isAd() || !videoBase.hasFile())
        {
            return;
        }
        Intent intent = new Intent(context, TrimVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(videoBase instanceof UriVideo)
        {
            UriVideo videoUri = (UriVideo)videoBase;
            intent.putExtra("EXTRA_VIDEO_SELECTED_URI", videoUri.getUri()).putExtra("EXTRA_VIDEO_SELECTED_RELATIVE_PATH", videoUri.source.relativePath).putExtra("EXTRA_VIDEO_SELECTED_PATH", videoUri.source.path);
        }
        else if(videoBase instanceof LocalFileItem)
        {
            intent.putExtra("EXTRA_VIDEO_SELECTED_PATH", ((LocalFileItem)videoBase).file.getAbsolutePath());
        }
        else
        {
            Logger2.log("no data for trimActivity");
            return;
        }
        if(!Utils.isActivityAvailable(context, intent))
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.bindMyViewHolder: cannot resolve activity TrimVideoActivity", false);
        }
        else
        {
            try
            {
                context.startActivity(intent);
            }
            catch(Throwable throwable)
            {
                Utils.logError("ursdebug", throwable);
            }
        }
    }
    /**
     * Posts RefreshRunnable to the main looper 250 ms later, which scrolls the list to the top if
     * the MainActivity is still attached.
     */
    public void refreshAfterDelay()
    {
        new Handler(Looper.getMainLooper()).postDelayed(new RefreshRunnable(this), 250L);
    }
    /**
     * The footer position, which equals the list size, counts as invalid here, so only real list
     * elements pass.
     */
    public final boolean isInvalidPosition(int position)
    {
        return videos == null || position < 0 || position >= videos.size();
    }
    /**
     * Asks for confirmation in a SimpleAlertDialog. The item and its position are captured in
     * DeleteConfirmListener, which acts only when the user presses yes.
     */
    private void confirmDelete(@androidx.annotation.NonNull final BaseItem videoBase, final int position)
    {
        MainActivity activity = getMainActivity();
        if(activity == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.clickDeleteVideo: getActivity() is null", false);
        }
        else
        {
            SimpleAlertDialog.create(activity).setMessage(getString(R.string.are_you_sure)).setOkButton(android.R.string.yes, new DeleteConfirmListener(this, videoBase, position))
                    .setCancelButton(android.R.string.no, null).showSafely(activity.getSupportFragmentManager(), "tag");
        }
    }
    @Nullable
    public final LocalFileItem createVideoItem(File file)
    {
        LocalFileItem result = null;
        if(file == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.createVideoList: mWeakFile is null", false);
        }
        else if(getMainActivity() == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.createVideoList: getActivity() is null", false);
        }
        else
        {
            result = new LocalFileItem();
            String absolutePath = file.getAbsolutePath();
            String appPath = Utils.getAppExternalFilesPath(getMainActivity());
            if(absolutePath.contains(appPath))
            {
                result.temporary = true;
            }
            else
            {
                result.temporary = false;
            }
            result.file = file;
            if(result.file != null)
            {
                result.name = file.getName();
            }
            result.size = file.length();
        }
        return result;
    }
    /**
     * Rebuilds `videos` from scratch under `lock`. It collects non-hidden .mp4 files from every
     * recording directory, sorts them newest first and adds each through addVideo. It does not
     * notify RecyclerView itself; it reports onDataLoaded(true) to eventListener instead.
     * AdManager is reset before the rebuild.
     */
    public final void loadVideos()
    {
        // Calls less than 2000 ms after the last accepted load return without doing anything. For
        // example, a last load at uptime 10000 ms blocks calls until uptime 12000 ms.
        if(lastLoadTime + 2000 > SystemClock.uptimeMillis())
        {
            return;
        }
        AdManager.instance.reset();
        synchronized(lock)
        {
            lastLoadTime = SystemClock.uptimeMillis();
            // Assigns a fresh list, so the new list contains no ad rows until reloadNativeAds runs
            // again.
            videos = new CopyOnWriteArrayList<>();
            ArrayList<File> fileList = new ArrayList<>();
            for(File dir : Utils.getRecordingDirs(context))
            {
                if(dir.isDirectory())
                {
                    File[] items = dir.listFiles();
                    if(items != null)
                    {
                        for(File item : items)
                        {
                            if(item != null && !item.isDirectory() && item.getAbsolutePath().endsWith(".mp4") && !item.isHidden())
                            {
                                String added = "Added" + fileList.add(item);
                            }
                        }
                    }
                }
            }
            // Sorts by lastModified in descending order, so a file modified at time 200 comes
            // before one modified at time 100.
            File[] fileArray = fileList.toArray(new File[fileList.size()]);
            // newest first
            Arrays.sort(
                fileArray, new Comparator()
                {
                    public int compare(Object object1, Object object2)
                    {
                        File file1 = (File)object1;
                        File file2 = (File)object2;
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                }
            );
            // addVideo skips paths that are already present and the file currently being recorded,
            // so the final list can be shorter than the array.
            for(File file : fileArray)
            {
                addVideo(file);
            }
            String created = "createData" + videos.size();
        }
        ((DataLoadedListener)eventListener).onDataLoaded(true);
    }
    /**
     * Fills a local ad row from its NativeAdData. Description and call-to-action texts are looked
     * up as string resources by key name. The icon is read from the app's "ad" asset folder, and
     * the sponsored label is always hidden.
     */
    private void bindLocalAdViewHolder(final LocalAdViewHolder holder, int position, Resources resources)
    {
        if(resources == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.bindLocalAdViewHolder resources is null", false);
        }
        else if(!Utils.isExactClass(holder, LocalAdViewHolder.class))
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.bindLocalAdViewHolder holder is not AdViewHolder", false);
        }
        else if(videos == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.bindLocalAdViewHolder data is null", false);
        }
        else if(isInvalidPosition(position))
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.bindLocalAdViewHolder wrong position: " + position, false);
        }
        else
        {
            BaseItem listVideo = null;
            try
            {
                if(position < videos.size() && position >= 0)
                {
                    listVideo = videos.get(position);
                }
            }
            catch(Exception exception)
            {
                Utils.logError("ursdebug", exception);
            }
            if(listVideo == null)
            {
                Utils.logWarning(getMainActivity(), "ScreenAdapter.bindLocalAdViewHolder listVideo is null", false);
            }
            else if(getMainActivity() == null)
            {
                Utils.logWarning(getMainActivity(), "ScreenAdapter.bindLocalAdViewHolder context is null", false);
            }
            else
            {
                NativeAdData nativeAd = listVideo.getLocalAd();
                if(nativeAd == null)
                {
                    Utils.logWarning(getMainActivity(), "ScreenAdapter.bindAdViewHolder nativeAd is null", false);
                }
                else
                {
                    String title = nativeAd.title;
                    String packageName = getMainActivity().getPackageName();
                    // getIdentifier returns 0 when no string resource has that name, and in that
                    // case the text falls back to an empty string.
                    int descriptionId = resources.getIdentifier(nativeAd.descriptionKey, "string", packageName);
                    String description = descriptionId > 0 ? getMainActivity().getString(descriptionId) : "";
                    int ctaId = resources.getIdentifier(nativeAd.ctaKey, "string", packageName);
                    String cta = ctaId > 0 ? getMainActivity().getString(ctaId) : "";
                    if(holder.ctaButton != null)
                    {
                        holder.ctaButton.setOnClickListener(new LocalAdClickListener(this, nativeAd));
                    }
                    if(holder.titleView != null)
                    {
                        holder.titleView.setText(title);
                    }
                    if(holder.descriptionView != null)
                    {
                        holder.descriptionView.setText(description);
                    }
                    if(holder.ratingBar != null)
                    {
                        // A rating of 0 makes the bar INVISIBLE, which keeps its layout space,
                        // instead of showing zero stars.
                        if(nativeAd.getRating() == 0)
                        {
                            holder.ratingBar.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            holder.ratingBar.setVisibility(View.VISIBLE);
                            holder.ratingBar.setRating(nativeAd.getRating());
                            holder.ratingBar.setStepSize(0.1f);
                        }
                    }
                    if(holder.ctaButton != null)
                    {
                        holder.ctaButton.setText(cta);
                    }
                    if(holder.iconView != null)
                    {
                        Bitmap bitmap = Utils.loadAssetBitmap(getMainActivity(), new File("ad", nativeAd.iconName).getPath());
                        if(bitmap != null)
                        {
                            holder.iconView.setImageBitmap(bitmap);
                        }
                    }
                    if(holder.labelView != null)
                    {
                        holder.labelView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    /**
     * Shows the popup menu for one video row. The menu entries at index 0 and 1 are addressed by
     * their position in menu_popup_video, so reordering that menu changes which entries this code
     * hides. Clicks on delete, rename, share, trim and watermark are sent to onItemAction with the
     * holder's current adapter position.
     */
    public final void showMoreMenu(final ItemHolder holder, View view, @NonNull final BaseItem videoBase)
    {
        if(holder == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.moreOption: viewHolder is null", false);
        }
        else if(view == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.moreOption: View is null", false);
        }
        else
        {
            PopupMenu popupMenu = new PopupMenu(getMainActivity(), view);
            popupMenu.getMenuInflater().inflate(R.menu.menu_popup_video, popupMenu.getMenu());
            // Index 1 is shown only for temporary videos below Android 10, retitled as "move to
            // internal storage"; in every other case it is hidden. Index 0 is hidden
            // unconditionally.
            if(!Utils.isStoragePathValid(context))
            {
                popupMenu.getMenu().getItem(1).setVisible(false);
            }
            else if(videoBase.temporary)
            {
                popupMenu.getMenu().getItem(1).setVisible(!Utils.isAndroid10OrLater());
                popupMenu.getMenu().getItem(1).setTitle(R.string.move_to_internal_storage);
                moveInProgress = true;
            }
            else
            {
                popupMenu.getMenu().getItem(1).setVisible(false);
            }
            popupMenu.getMenu().getItem(0).setVisible(false);
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) 
                {
                    int itemId = menuItem.getItemId();
                    switch (itemId) 
                    {
                        case R.id.action_delete:
                        case R.id.action_rename:
                        case R.id.action_share:
                        case R.id.action_trim:
                        case R.id.action_watermark:
                            onItemAction(itemId, videoBase, holder.getAdapterPosition());
                            break;
                        // Stores the file and opens the system document tree picker. The move
                        // itself happens later in moveToDocument, when the picker returns.
                        case R.id.action_move:
                            if(!videoBase.hasFile()) 
                            {
                                return false;
                            }
                            movingFile = ((LocalFileItem)videoBase).file;
                            if(getMainActivity() != null) 
                            {
                                getMainActivity().openDocumentTree();
                            }
                            Utils.markAction();
                            break;
                        case R.id.action_move_to_internal:
                            // The move runs only below Android 10, for local file items that have
                            // a file, and only when Utils.isPremiumUnlocked returns false.
                            if(!Utils.isAndroid10OrLater() && videoBase.hasFile() && !Utils.isPremiumUnlocked() && isRecordVideo(videoBase)) 
                            {
                                LocalFileItem item = (LocalFileItem)videoBase;
                                boolean toInternal = moveInProgress;
                                if(getMainActivity() != null && item != null)
                                {
                                    File file = item.file;
                                    if(file != null)
                                    {
                                        // Compares the file size in MB with the free space
                                        // reported by StorageInfo. For example, a 314572800-byte
                                        // file is 300 MB, so it is refused when only 250 MB are
                                        // free. Otherwise the busy flag is set and MoveFileTask
                                        // runs with MoveToInternalCallback to update the row.
                                        if(file.length() / 1024.0 / 1024.0 > StorageInfo.getFreeSpaceMb())
                                        {
                                            Utils.showShortToastRes(context, R.string.not_enough_space);
                                        }
                                        else
                                        {
                                            AppSettings.getInstance().busy = true;
                                            new MoveFileTask(context, toInternal, file, new MoveToInternalCallback(ScreenAdapter.this, file, item, toInternal, holder)).execute(new Void[0]);
                                        }
                                    }
                                }
                            }
                            Utils.markAction();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }
    /**
     * Only LocalFileItem rows count, so Uri items and plain BaseItem rows return false.
     */
    public boolean isRecordVideo(BaseItem item)
    {
        return item instanceof LocalFileItem;
    }
    /**
     * Opens a rename dialog prefilled with the name minus its extension. It returns without doing
     * anything for items without a file or name, a null list or a null context.
     */
    private void renameVideo(@NonNull final BaseItem videoBase, int position)
    {
        if(videos == null || !videoBase.hasFile() || videoBase.getName() == null || context == null)
        {
            return;
        }
        String name = Utils.removeExtension(videoBase.getName());
        EditText editText = new EditText(context);
        editText.setText(name);
        // Converts a 48 dp minimum height to pixels using the system display density. For example,
        // a density of 2.0 gives 96 px.
        final int editTextHeight = (int)(48 * Resources.getSystem().getDisplayMetrics().density);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setMinHeight(editTextHeight);
        // Each keystroke passes through NameInputFilter, and the length filter cuts the name at 35
        // characters.
        editText.setFilters(
            new InputFilter[] {new NameInputFilter(this), new InputFilter.LengthFilter(35)}
        );
        // The positive button is given no click listener here. RenameShowListener receives the
        // dialog, the field, the old name, the item and its position once the dialog is shown.
        final AlertDialogBuilder renameDialog = new AlertDialogBuilder.Builder(context).setCancelable(false).setTitle(R.string.menu_rename).setView(editText).setPositiveButton(
            android.R.string.ok,
            null
        ).setNegativeButton(
            android.R.string.cancel,
            new CancelRenameListener(this)
        ).create();
        renameDialog.setOnShowListener(new RenameShowListener(this, renameDialog, editText, name, videoBase, position));
        renameDialog.show();
    }
    
    /**
     * Throws NullPointerException through requireNonNull when the adapter has no context.
     * getString and formatString below behave the same way.
     */
    public static String getStringFor(ScreenAdapter adapter, int resId)
    {
        return Objects.requireNonNull(adapter.context).getString(resId);
    }
    
    public final String getString(@StringRes int resId)
    {
        return Objects.requireNonNull(context).getString(resId);
    }
    
    public final String formatString(@StringRes int resId, Object... formatArgs)
    {
        return Objects.requireNonNull(context).getString(resId, formatArgs);
    }
    /**
     * Fills an InMobi ad row with the ad's title, description, rating and call-to-action text,
     * loads its icon URL with Picasso, and replaces the contents of adContainer with the ad's
     * primary view. An exception from building that view is logged and leaves the row without it.
     */
    private void bindAdViewHolder(final AdViewHolder holder, int position, final Resources resources)
    {
        if(!Utils.isExactClass(holder, AdViewHolder.class))
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.bindAdViewHolder holder is not AdViewHolder", false);
        }
        else if(videos == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.bindAdViewHolder data is null", false);
        }
        else
        {
            BaseItem videoBase = videos.get(position);
            if(videoBase == null)
            {
                Utils.logWarning(getMainActivity(), "ScreenAdapter.bindAdViewHolder listVideo is null", false);
            }
            else
            {
                InMobiNative nativeAd = videoBase.nativeAd;
                if(nativeAd == null)
                {
                    Utils.logWarning(getMainActivity(), "ScreenAdapter.bindAdViewHolder nativeAd is null", false);
                }
                else
                {
                    if(getMainActivity() == null)
                    {
                        Utils.logWarning(getMainActivity(), "ScreenAdapter.bindAdViewHolder context is null", false);
                    }
                    else
                    {
                        String adTitle = nativeAd.getAdTitle();
                        String adDescription = nativeAd.getAdDescription();
                        final String adCtaText = nativeAd.getAdCtaText();
                        if(holder.ctaButton != null)
                        {
                            holder.ctaButton.setOnClickListener(new AdClickListener(this, nativeAd));
                        }
                        if(holder.titleView != null)
                        {
                            holder.titleView.setText(adTitle);
                        }
                        if(holder.descriptionView != null)
                        {
                            holder.descriptionView.setText(adDescription);
                        }
                        if(holder.ratingBar != null)
                        {
                            if(nativeAd.getAdRating() == 0)
                            {
                                holder.ratingBar.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                holder.ratingBar.setVisibility(View.VISIBLE);
                                holder.ratingBar.setRating(nativeAd.getAdRating());
                                holder.ratingBar.setStepSize(0.1f);
                            }
                        }
                        if(holder.ctaButton != null)
                        {
                            holder.ctaButton.setText(adCtaText);
                        }
                        if(holder.iconView != null)
                        {
                            Picasso.get().load(nativeAd.getAdIconUrl()).into(holder.iconView);
                        }
                        try
                        {
                            View view = nativeAd.getPrimaryViewOfWidth(
                                    context,
                                    holder.primaryView,
                                    (ViewGroup)holder.adRoot,
                                    25
                            );
                            holder.adContainer.removeAllViews();
                            holder.adContainer.addView(view);
                        }
                        catch(Exception exception)
                        {
                            Utils.logs(exception);
                        }
                    }
                }
            }
        }
    }
    /**
     * Binds a video row. It sets visibility from `hidden`, the background from `selected`, the
     * temporary marker, thumbnail, size, name colour, duration and resolution, then attaches one
     * listener object per button. Each listener captures this adapter, the item and the holder.
     */
    private void bindMyViewHolder(final ItemHolder holder, int position, Resources resources)
    {
        final int temporaryVisibility;
        if(!Utils.isExactClass(holder, ItemHolder.class))
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.bindMyViewHolder holder is not MyViewHolder", false);
        }
        else if(videos == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.bindMyViewHolder data is null", false);
        }
        else if(isInvalidPosition(position))
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.bindMyViewHolder wrong position: " + position, false);
        }
        else
        {
            final BaseItem recordVideo = videos.get(position);
            if(recordVideo == null)
            {
                Utils.logWarning(getMainActivity(), "ScreenAdapter.bindMyViewHolder recordVideo is null", false);
            }
            else if(!recordVideo.hasFile())
            {
                Utils.logWarning(getMainActivity(), "ScreenAdapter.bindMyViewHolder recordVideo.getFile() is null", false);
            }
            else if(getMainActivity() == null)
            {
                Utils.logWarning(getMainActivity(), "ScreenAdapter.bindMyViewHolder context is null", false);
            }
            else
            {
                if(holder.container != null)
                {
                    // Hidden items collapse the whole container with GONE, so they take no space
                    // in the list.
                    if(recordVideo.hidden)
                    {
                        holder.container.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.container.findViewById(R.id.container).setVisibility(View.VISIBLE);
                    }
                }
                View view = holder.itemView;
                // Selected rows are drawn light grey and all other rows white, so a recycled view
                // never keeps the colour of the item it showed before.
                int selectedColor = recordVideo.selected ? Color.LTGRAY : Color.WHITE;
                view.setBackgroundColor(selectedColor);
                temporaryVisibility = recordVideo.temporary ? View.VISIBLE : View.GONE;
                if(holder.temporaryIcon != null)
                {
                    holder.temporaryIcon.setVisibility(temporaryVisibility);
                }
                if(holder.thumbnailView != null)
                {
                    // Thumbnail sources are tried in this order: an in-memory bitmap, then a
                    // thumbnail file that exists, then the launcher icon.
                    if(recordVideo.getThumbnail() != null)
                    {
                        holder.thumbnailView.setImageBitmap(recordVideo.getThumbnail());
                    }
                    else if(recordVideo.thumbnailFile != null && recordVideo.thumbnailFile.exists())
                    {
                        holder.thumbnailView.setImageURI(Uri.fromFile(recordVideo.thumbnailFile));
                    }
                    else
                    {
                        holder.thumbnailView.setImageResource(R.mipmap.ic_launcher);
                    }
                    holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                if(holder.moreButton != null)
                {
                    holder.moreButton.setImageResource(recordVideo.iconRes);
                }
                if(holder.sizeView != null)
                {
                    String sizeNumber;
                    String sizeText = "";
                    // Rounds the size to two decimals in MB. For example, 1500000 bytes gives
                    // 150000000 / 1048576 = 143.05, which rounds to 143 and prints as "1.43". A
                    // size of 0 leaves only the unit text.
                    if(recordVideo.size != 0)
                    {
                        DecimalFormat decimalFormat = new DecimalFormat("#.##");
                        sizeNumber = decimalFormat.format(Math.round(recordVideo.size * (long)100 / 1024.0 / 1024.0) / 100.0);
                        sizeText = "" + sizeNumber;
                    }
                    sizeText += " " + getString(R.string.mb);
                    holder.sizeView.setText(sizeText);
                }
                if(holder.nameView != null)
                {
                    holder.nameView.setText(recordVideo.getName());
                    int nameColor;
                    // The name colour is chosen in this order: temporary first, then names
                    // containing "_Edited", then the default colour.
                    if(recordVideo.temporary)
                    {
                        nameColor = ContextCompat.getColor(getMainActivity(), R.color.temporary_video_name);
                    }
                    else if(recordVideo.getName().contains("_Edited"))
                    {
                        nameColor = ContextCompat.getColor(getMainActivity(), R.color.gray_video_name);
                    }
                    else
                    {
                        nameColor = ContextCompat.getColor(getMainActivity(), R.color.video_name);
                    }
                    holder.nameView.setTextColor(nameColor);
                }
                if(holder.durationView != null)
                {
                    // Splits the duration into whole minutes and leftover seconds. For example,
                    // 125000 ms gives 2 minutes and 125 - 120 = 5 seconds.
                    holder.durationView.setText(String.format(
                        Locale.getDefault(),
                        getString(R.string.format_video_length),
                        TimeUnit.MILLISECONDS.toMinutes(recordVideo.duration),
                        TimeUnit.MILLISECONDS.toSeconds(recordVideo.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(recordVideo.duration))
                    ));
                }
                if(holder.resolutionView != null)
                {
                    holder.resolutionView.setText(String.format(Locale.getDefault(), "%sx%s", recordVideo.width, recordVideo.height));
                }
                if(holder.container != null)
                {
                    holder.container.setOnLongClickListener(new SelectionLongClickListener(this, recordVideo, holder));
                    holder.container.setOnClickListener(new SelectItemClickListener(this, recordVideo, holder));
                }
                if(holder.playButton != null)
                {
                    holder.playButton.setContentDescription(formatString(R.string.cd_play_video, recordVideo.getName()));
                    holder.playButton.setOnClickListener(new PlayClickListener(this, recordVideo, holder));
                }
                if(holder.renameButton != null)
                {
                    holder.renameButton.setContentDescription(formatString(R.string.cd_rename_video, recordVideo.getName()));
                    holder.renameButton.setOnClickListener(new RenameClickListener(this, recordVideo, holder));
                }
                if(holder.shareButton != null)
                {
                    holder.shareButton.setContentDescription(formatString(R.string.cd_share_video, recordVideo.getName()));
                    // The share, trim and more buttons have their listener wrapped in
                    // ClickWrapper; play, rename and delete do not.
                    holder.shareButton.setOnClickListener(new ClickWrapper(new ShareClickListener(this, recordVideo, holder)));
                }
                if(holder.trimButton != null)
                {
                    holder.trimButton.setContentDescription(formatString(R.string.cd_trim_video, recordVideo.getName()));
                    holder.trimButton.setOnClickListener(new ClickWrapper(new TrimVideoClickListener(this, recordVideo, holder)));
                }
                if(holder.deleteButton != null)
                {
                    holder.deleteButton.setContentDescription(formatString(R.string.cd_delete_video, recordVideo.getName()));
                    holder.deleteButton.setOnClickListener(new DeleteClickListener(this, recordVideo, holder));
                }
                if(holder.moreButton != null)
                {
                    holder.moreButton.setContentDescription(formatString(R.string.cd_more_video, recordVideo.getName()));
                    holder.moreButton.setOnClickListener(new ClickWrapper(new MoreClickListener(this, recordVideo, holder)));
                }
            }
        }
    }
    /**
     * Counts list elements that are neither hidden nor ads and shows that number through the
     * cnt_recorded plural resource. With an empty list the count stays 0.
     */
    private void bindFooterViewHolder(VideoFooterViewHolder holder, Resources resources)
    {
        if(resources == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.bindFooterViewHolder resources is null", false);
        }
        else if(!Utils.isExactClass(holder, VideoFooterViewHolder.class))
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.onBindViewHolder resources is null", false);
        }
        else if(videos == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.bindFooterViewHolder data is null", false);
        }
        else
        {
            String footerText = "";
            int count = 0;
            if(videos.size() > 0)
            {
                int size = 0;
                for(BaseItem item : videos)
                {
                    if(!item.hidden && !item.isAd())
                    {
                        size++;
                    }
                }
                count = size;
            }
            if(context != null)
            {
                footerText = context.getResources().getQuantityString(R.plurals.cnt_recorded, count, count);
            }
            if(holder.countView != null)
            {
                holder.countView.setText(footerText);
            }
        }
    }
    /**
     * Sends ACTION_SEND with the Uri as EXTRA_STREAM and the name as subject and title, through a
     * chooser. FLAG_ACTIVITY_NEW_DOCUMENT opens the target as a separate document task.
     */
    public final void shareVideo(final String subject, final Uri uri)
    {
        if(getMainActivity() != null)
        {
            final Intent intent = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TITLE, subject).putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            getMainActivity().startActivity(Intent.createChooser(intent, getString(R.string.share_video)));
        }
    }
    /**
     * Applies a state change for one local video under `lock`. It does nothing if the item is not
     * in the list or state is null. The item's position is read before any removal, so it is the
     * position RecyclerView still shows.
     */
    public void updateVideo(final LocalFileItem videoBase, final ToggleState state, final boolean hasAd)
    {
        synchronized(lock)
        {
            Utils.markStart("UpdateVideoData");
            if(videos != null && videos.indexOf(videoBase) >= 0 && state != null)
            {
                final int videoPosition = videos.indexOf(videoBase);
                // An enabled state removes the item. With ads on screen, the removal goes through
                // Utils.postUpdateMessage, because ad rows will be rebuilt; without ads, only that
                // position is reported as removed.
                if(state.enabled)
                {
                    videos.remove(videoBase);
                    if(hasAd)
                    {
                        runOnUiThread(() -> {
                        
                            if(AppSettings.getInstance().shouldShowAds())
                            {
                                Utils.postUpdateMessage("UPDATE_VIDEO_ARRAY_ADAPTER_WITH_AD");
                                
                            }
                            else
                            {
                                try
                                {
                                    notifyItemRemoved(videoPosition);
                                    
                                }
                                catch(Throwable throwable)
                                {
                                    Utils.logError("ursdebug", throwable);
                                }
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new ItemRemovedRunnable(this, videoPosition));
                    }
                }
                else
                {
                    // When state is not enabled and ads are present, the item and every row after
                    // it are marked as changed, and the list scrolls to the top 250 ms later.
                    // Without ads, only that one position is marked as changed.
                    if(hasAd)
                    {
                        try
                        {
                            notifyItemRangeChanged(videoPosition, getItemCount());
                        }
                        catch(Throwable throwable)
                        {
                            Utils.logError("ursdebug", throwable);
                        }
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        
                            if(getMainActivity() != null)
                            {
                                getMainActivity().scrollRecyclerToTop();
                            }
                        }, 250L );
                    }
                    else
                    {
                        try
                        {
                            runOnUiThread(new ItemChangedRunnable(this, videoPosition));
                        }
                        catch(Exception exception)
                        {
                            Utils.logError("ursdebug", exception);
                        }
                    }
                }
            }
        }
    }
    /**
     * Shows a confirmation whose message estimates the watermarking time. WatermarkRunnable,
     * attached to the save button, starts the work. It returns without a dialog if the item, its
     * file or the MainActivity is missing.
     */
    public final void showWatermarkDialog(BaseItem item, File file)
    {
        if(item == null)
        {
            return;
        }
        if(!item.hasFile())
        {
            return;
        }
        if(file == null)
        {
            return;
        }
        
        long duration = item.duration;
        // Estimates minutes as 0.8 of the video length, rounded up. For example, 600000 ms gives
        // 600 * 0.8 = 480 s, and 480 / 60 = 8 minutes; a 30 s video gives 0.4, which rounds up to
        // 1. Only a zero-length duration gives 0.
        int minutes = (int)Math.ceil((TimeUnit.MILLISECONDS.toSeconds(duration) * 0.8f) / 60.0f);
        String minutesStr;
        if(minutes <= 0)
        {
            minutesStr = getString(R.string.watermark_before_start_zero);
        }
        else
        {
            
            if(getMainActivity() != null)
            {
                Resources resources = context != null ? context.getResources() : null;
                if(resources != null)
                {
                    // At 130 minutes or more the estimate switches to hours, rounded up only when
                    // more than 40 minutes are left over. For example, 160 minutes (2 h 40 m)
                    // gives 2 hours and 165 minutes gives 3.
                    if(minutes < 130)
                    {
                        minutesStr = resources.getQuantityString(R.plurals.cnt_minutes_to_watermark, minutes, minutes);
                    }
                    else
                    {
                        int hours = (int)Math.floor(minutes / 60.0);
                        if(minutes - hours * 60 > 40)
                        {
                            hours++;
                        }
                        minutesStr = resources.getQuantityString(R.plurals.cnt_hours_to_watermark, hours, hours);
                    }
                }
                else
                {
                    minutesStr = "";
                }
            }
            else
            {
                minutesStr = "";
            }
        }
        if(getMainActivity() == null)
        {
            return;
        }
        SimpleAlertDialog.create(Objects.requireNonNull(context)).setMessage(minutesStr).setOkButton(R.string.watermark_btn_save, new WatermarkRunnable(this, item, file)).setCancelButton(
            R.string.watermark_btn_cancel,
            null
        ).showSafely(getMainActivity().getSupportFragmentManager(), "tag");
    }
    /**
     * Runs the watermark overlay. It marks the service busy (stopping if the service cannot be
     * started), posts a notification, opens a non-cancelable progress dialog, and then passes the
     * input path, a WatermarkFilter and the output path to ArrayUtils.execute. Each early failure
     * reports onError to the completion callback.
     */
    public static void applyWatermark(final ScreenAdapter itemAdapter, final WatermarkJob job, final String uniquePath)
    {
        if(itemAdapter.context == null)
        {
            return;
        }
        if(!itemAdapter.sendServiceAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_BUSY"))
        {
            return;
        }
        AppSettings.getInstance().busy = true;
        Utils.getNotificationManager(itemAdapter.context).notify(
                3,
                Utils.buildNotification(
                    itemAdapter.context, R.string.watermark_started
                )
        );
        final FfmpegProgressDialog progressDialog = new FfmpegProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.show(Objects.requireNonNull(itemAdapter.getMainActivity()).getSupportFragmentManager(), null);
        // A one-element array lets CancelProgressListener and WatermarkCompletionCallback share a
        // changeable success flag through their constructors.
        final boolean[] success = new boolean[] {false};
        progressDialog.setCancelListener(new CancelProgressListener(itemAdapter, success));
        Context context = itemAdapter.context;
        WatermarkCompletionCallback callback = new WatermarkCompletionCallback(itemAdapter, job, uniquePath, success, progressDialog);
        String inputPath = job.item.getPath();
        File inputFile = new File(inputPath);
        if(!inputFile.exists())
        {
            callback.onError();
            return;
        }
        // unreadable scoped-storage files are copied to a private temp file first
        if(Utils.isAndroid10OrLater())
        {
            // A Uri item whose path cannot be read directly is opened through MediaStoreWriter.
            // Its bytes are copied into temp.mp4 in the app's files directory, and that copy
            // becomes the input path. A null Uri, a missing or invalid descriptor, or an
            // IOException ends with onError.
            if(job.item instanceof UriVideo && !inputFile.canRead())
            {
                Uri uri = ((UriVideo)job.item).source.getUri();
                if(uri == null)
                {
                    callback.onError();
                    return;
                }
                try
                {
                    job.descriptor =
                            MediaStoreWriter.openFileDescriptor(context, uri);
                    if(job.descriptor != null)
                    {
                        if(job.descriptor.getFileDescriptor() != null)
                        {
                            if(job.descriptor.getFileDescriptor().valid())
                            {
                                job.tempFile = new File(context.getFilesDir(), "temp.mp4");
                                File outFile = job.tempFile;
                                try(FileInputStream inputStream = new FileInputStream(job.descriptor.getFileDescriptor());
                                    FileOutputStream outputStream = new FileOutputStream(outFile))
                                {
                                    FileChannel source = inputStream.getChannel();
                                    FileChannel destination = outputStream.getChannel();
                                    if(destination != null && source != null)
                                    {
                                        // transferFrom copies up to source.size() bytes starting
                                        // at offset 0 of the destination file.
                                        destination.transferFrom(source, 0, source.size());
                                    }
                                    if(source != null)
                                    {
                                        source.close();
                                    }
                                    if(destination != null)
                                    {
                                        destination.close();
                                    }
                                }
                                inputPath = job.tempFile.getAbsolutePath();
                            }
                            else
                            {
                                callback.onError();
                                return;
                            }
                        }
                        else
                        {
                            callback.onError();
                            return;
                        }
                    }
                    else
                    {
                        callback.onError();
                        return;
                    }
                }
                catch(IOException exception)
                {
                    exception.printStackTrace();
                    Logger2.recordException(exception);
                    callback.onError();
                    return;
                }
            }
        }
        VideoMergeParams mergeParams = new VideoMergeParams(inputPath);
        WatermarkSettings settings = (WatermarkSettings)job.settings;
        // Picks the portrait or landscape anchor point from the settings. WatermarkCallback's
        // default branch sets only the portrait point and marks the settings portrait.
        Point watermarkPoint = settings.isPortrait() ? settings.portraitPosition : settings.landscapePosition;
        int watermarkX = watermarkPoint.x;
        int watermarkY = watermarkPoint.y;
        int logoWidth = settings.getSize().getWidth();
        int logoHeight = settings.getSize().getHeight();
        float scaleFactor = settings.scale;
        // A positive scale multiplies position and logo size, and each int compound assignment
        // truncates. For example, x 100 at scale 0.8 becomes 80, and a 192 px logo becomes 153.
        if(scaleFactor > 0)
        {
            watermarkX *= scaleFactor;
            watermarkY *= scaleFactor;
            logoWidth *= scaleFactor;
            logoHeight *= scaleFactor;
        }
        WatermarkFilter watermarkFilter = new WatermarkFilter(
                settings.imagePath,
                watermarkX,
                watermarkY,
                logoWidth,
                logoHeight,
                false
        );
        mergeParams.filters.add(watermarkFilter);
        WatermarkInput input = new WatermarkInput(uniquePath);
        try
        {
            ArrayUtils.execute(mergeParams, input, callback);
        }
        catch(UnsatisfiedLinkError exception)
        {
            Logger2.recordException(exception);
            callback.onError();
        }
    }
    /**
     * Moves the file stored by the "move" menu action into the chosen document location in the
     * background.
     */
    public void moveToDocument(final DocumentRef ref)
    {
        new DocumentMoveTask(getMainActivity(), movingFile).execute(new DocumentRef[] {ref});
    }
    /**
     * Under `lock`, removes the first non-ad element whose name equals the given item's name. With
     * ads enabled, it rebuilds all ad rows so the spacing stays consistent; otherwise it reports
     * only the removed position. An empty list or no name match removes nothing.
     */
    public void deleteVideo(final BaseItem videoBase)
    {
        synchronized(lock)
        {
            if(videos != null && videos.size() > 0)
            {
                int previousPosition = -1;
                for(int i = 0; i < videos.size(); i++)
                {
                    if(!videos.get(i).isAd() && videos.get(i).getName().equals(videoBase.getName()))
                    {
                        previousPosition = i;
                        break;
                    }
                }
                if(pendingItems != null && pendingItems.isEmpty())
                {
                    adapterListener.onListEmpty();
                }
                if(previousPosition >= 0)
                {
                    videos.remove(previousPosition);
                    if(AppSettings.getInstance().shouldShowAds())
                    {
                        removeAndInsertNativeAds();
                    }
                    else
                    {
                        try
                        {
                            runOnUiThread(new ItemRemovedRunnable(this, previousPosition));
                        }
                        catch(Exception exception)
                        {
                            Utils.logError("ursdebug", exception);
                        }
                    }
                }
            }
        }
    }
    /**
     * Drops the item from pendingItems and asks MainActivity to delete it. The list itself is
     * edited later, when deleteVideo runs. Negative positions and a null list do nothing.
     */
    public final void removeFromList(BaseItem item, int position)
    {
        if(position > -1 && videos != null)
        {
            if(pendingItems != null && pendingItems.size() > 0 && pendingItems.indexOf(item) >= 0)
            {
                pendingItems.remove(item);
            }
            MainActivity mainActivity = getMainActivity();
            if(mainActivity != null)
            {
                mainActivity.deleteVideo(item);
            }
        }
    }
    /**
     * Appends a LocalFileItem for the file unless that absolute path is already in the list, or
     * the file is the one currently being recorded. Elements that are not LocalFileItem are logged
     * and skipped during the duplicate check. Any exception is logged and the list is left as it
     * was.
     */
    public final void addVideo(File file)
    {
        if(file == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.addVideo: mWeakFile is null", false);
        }
        else if(videos == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.addVideo: mDataSet is null", false);
        }
        else
        {
            try
            {
                // While recording, the file at lastRecordedPath is still being written, so it is
                // not added.
                if(AppSettings.getInstance().recording && file.getAbsolutePath().equals(lastRecordedPath))
                {
                    return;
                }
                BaseItem recordVideo;
                final String videoPath = file.getAbsolutePath();
                for(BaseItem recordVideoBase : videos)
                {
                    if(recordVideoBase == null)
                    {
                        Utils.logWarning(getMainActivity(), "ScreenAdapter.addVideo: recordVideo is null", false);
                    }
                    else if(!(recordVideoBase instanceof LocalFileItem))
                    {
                        Utils.logWarning(getMainActivity(), "ScreenAdapter.addVideo: recordVideoBase is not recordVideo", false);
                    }
                    else if(((LocalFileItem)recordVideoBase).file == null || !TextUtils.equals(videoPath, ((LocalFileItem)recordVideoBase).file.getAbsolutePath()))
                    {
                        continue;
                    }
                    else
                    {
                        return;
                    }
                }
                recordVideo = createVideoItem(file);
                if(!videos.contains(recordVideo))
                {
                    videos.add(recordVideo);
                }
            }
            catch(Throwable throwable)
            {
                Utils.logError("ursdebug", throwable);
            }
        }
    }
    /**
     * Fills the local ad queue from the bundled ad.json when the queue is empty, then inserts
     * local ad rows into `videos`. It returns early when the list is null or the queue is still
     * empty. With refresh true, the result is posted to the UI thread through AdsReloadedRunnable.
     */
    public void reloadNativeAds(boolean refresh)
    {
        Utils.markStart("reloadNativeAds");
        if(getLocalAdQueue().isEmpty() && getLocalAdQueue().isEmpty())
        {
            InputStream stream = null;
            try
            {
                if(getMainActivity() != null)
                {
                    stream = getMainActivity().getAssets().open(new File("ad", "ad.json").getPath());
                }
            }
            catch(Throwable throwable)
            {
                Utils.logError("ursdebug", throwable);
            }
            if(stream != null)
            {
                String jsonString = Utils.readStreamAsString(context, stream);
                try
                {
                    getLocalAdQueue().addAll(NativeAdData.parse(context, jsonString));
                }
                catch(Throwable throwable)
                {
                    Utils.logError("ursdebug", throwable);
                }
            }
        }
        if(videos == null)
        {
            return;
        }
        if(getLocalAdQueue().isEmpty())
        {
            return;
        }
        // a local ad after every two videos, or one at the end for short lists
        int returnedPosition = 2;
        boolean success = false;
        // Inserts an ad at position 2 and then at every third position after it, re-checking the
        // growing size on each pass. For example, 5 videos give ad rows at 2 and 5 and a final
        // layout of v v ad v v ad v.
        while(returnedPosition < videos.size())
        {
            BaseItem localFileItem = new LocalFileItem();
            NativeAdData nativeAd = getLocalAdQueue().poll();
            localFileItem.setLocalAd(nativeAd);
            videos.add(returnedPosition, localFileItem);
            // Each ad taken from the head is put back at the tail, so successive rows cycle
            // through the ads in order.
            getLocalAdQueue().offer(nativeAd);
            returnedPosition += 3;
            success = true;
        }
        // Lists of two or fewer elements get no ad from the loop. A single ad taken from the tail
        // is appended at the end instead and then re-queued at the tail.
        if(!success)
        {
            BaseItem localFileItem = new LocalFileItem();
            NativeAdData nativeAd = getLocalAdQueue().pollLast();
            localFileItem.setLocalAd(nativeAd);
            videos.add(localFileItem);
            getLocalAdQueue().offer(nativeAd);
        }
        if(refresh)
        {
            runOnUiThread(new AdsReloadedRunnable(this));
        }
    }
    /**
     * Adds a video by file path at the top of the list under `lock`, unless a LocalFileItem with
     * that path already exists, and posts ItemAddedRunnable. Afterwards it passes the new first
     * element to clickListener, which must implement ItemAddedListener.
     */
    public void addPath(String path)
    {
        if(videos == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.addPath mDataSet is null", false);
            return;
        }
        synchronized(lock)
        {
            for(BaseItem video : videos)
            {
                if(video instanceof LocalFileItem && video.hasFile() && ((LocalFileItem)video).file.getAbsolutePath().equals(path))
                {
                    Utils.logWarning(getMainActivity(), "ScreenAdapter.addPath path already added", false);
                    return;
                }
            }
            LocalFileItem item = createVideoItem(new File(path));
            if(videos != null)
            {
                videos.add(0, item);
                runOnUiThread(new ItemAddedRunnable(this));
            }
        }
        if(getMainActivity() != null)
        {
            BaseItem item = videos.get(0);
            ((ItemAddedListener)clickListener).onItemAdded(item);
        }
    }
    /**
     * Works like addPath for a content Uri. Duplicates are found by comparing Uri strings, and the
     * new UriVideo wraps the Uri in a UriSource with an empty second argument. A null Uri or a
     * missing MainActivity adds nothing.
     */
    public void addUri(Uri uri)
    {
        if(videos == null)
        {
            Utils.logWarning(getMainActivity(), "ScreenAdapter.addPath mDataSet is null", false);
            return;
        }
        synchronized(lock)
        {
            for(BaseItem video : videos)
            {
                if(uri != null && video instanceof UriVideo && ((UriVideo)video).getUri() != null && ((UriVideo)video).getUri().toString().equals(uri.toString()))
                {
                    Utils.logWarning(getMainActivity(), "ScreenAdapter.addPath uri already added", false);
                    return;
                }
            }
            UriVideo item = null;
            if(uri == null)
            {
                Utils.logWarning(getMainActivity(), "ScreenAdapter.createVideoList: mWeakFile is null", false);
            }
            else if(getMainActivity() == null)
            {
                Utils.logWarning(getMainActivity(), "ScreenAdapter.createVideoList: getActivity() is null", false);
            }
            else
            {
                item = new UriVideo();
                item.source = new UriSource(uri, "");
            }
            if(item == null)
            {
                return;
            }
            if(videos != null)
            {
                videos.add(0, item);
                runOnUiThread(new ItemAddedRunnable(this));
            }
        }
        if(getMainActivity() != null)
        {
            BaseItem item = videos.get(0);
            ((ItemAddedListener)clickListener).onItemAdded(item);
        }
    }
    /**
     * Runs the task on the activity's UI thread. Without a MainActivity, or when the runnable is
     * null, the task is silently dropped, so list notifications can be lost after the activity is
     * gone.
     */
    public final void runOnUiThread(Runnable runnable)
    {
        if(runnable != null && getMainActivity() != null)
        {
            getMainActivity().runOnUiThread(runnable);
        }
    }
}

/*
 * Backs a RecyclerView that lists recorded .mp4 videos from a set of directories, newest first,
 * with native-ad rows spliced in and a trailing footer row that shows the video count.
 * Construction reads the output-file preference asynchronously; its callback runs createData,
 * which scans the directories, builds VideoList entries, optionally interleaves ads, and starts a
 * background task that fills in durations and reports unreadable files. Each video row wires play,
 * share, rename, trim, delete and a popup menu, and each of those row handlers first passes
 * checkFile, which debounces clicks and rebuilds the list if the file has vanished. mDataSet is
 * shared by binding, by these actions, by ad splicing and by callbacks posted to the main looper,
 * so handlers read positions at click time rather than at bind time.
 */
package us.drabevan.screen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.drabevan.screen.dialog.FfmpegProgressDialog;
import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.helpers.LocaleHelper;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.holders.AdViewHolder;
import us.drabevan.screen.holders.BaseViewHolder;
import us.drabevan.screen.holders.FooterViewHolder;
import us.drabevan.screen.holders.LocalAdViewHolder;
import us.drabevan.screen.holders.MyViewHolder;
import us.drabevan.screen.interfaces.ViewRunnable;
import us.drabevan.screen.record.VideoList;
import us.drabevan.screen.tasks.CopyAsyncTask;
import us.drabevan.screen.tasks.LoadDurationAsyncTask;
import us.drabevan.screen.trimvideo.TrimVideoActivity;
import us.drabevan.screen.utils.FileUtils;
import us.drabevan.screen.utils.MessageEvent;
import us.drabevan.screen.utils.Resolution;
import us.drabevan.screen.utils.SimpleMessenger;

/**
 * Adapter positions 0 to size-1 map to entries of mDataSet, and position size is always the footer
 * row, which is not stored in the list; getItemViewType turns each entry into one of four view
 * types and onBindViewHolder then dispatches on the holder's class.
 */
class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ScreenAdapter.class.getSimpleName();
    /**
     * Minimum gap, in uptime milliseconds, between two rebuilds; canNotCreateData compares the
     * last rebuild time plus this value with the current uptime.
     */
    private static final long CREATE_DATA_THRESHOLD = 2000L;
    private final Context mContext;

    /**
     * Directories scanned by createData; only their direct children are listed, subdirectories are
     * not descended into.
     */
    private final File[] mDirs;

    /**
     * Null until the first createData runs, which makes getItemCount return 0; afterwards it holds
     * both video entries and ad entries, and entries flagged deleted stay in it but are hidden
     * when bound.
     */
    private ArrayList<VideoList> mDataSet;

    /**
     * Rotating queue of NativeAd and LocalNativeAd objects: insertNativeAds polls one for each ad
     * slot and offers it back to the tail, so a short queue is reused cyclically across slots.
     */
    private LinkedList<Object> mNativeAds;

    private static final int VIDEO_VIEW = 0;
    private static final int FOOTER_VIEW = 1;
    private static final int AD_VIEW = 2;
    private static final int LOCAL_AD_VIEW = 3;

    /**
     * Uptime in milliseconds at the start of the last rebuild, used only by the throttle in
     * canNotCreateData.
     */
    private long mLastCreateDataTime;
    /**
     * Path read from the settings_key_output_file preference; while recording is in progress
     * addVideo skips the file at this path so the file being written never appears as a row.
     */
    private String mOutputPath;
    /**
     * Receives onPostExecute once the duration task started by createData finishes; the task
     * started by addPath does not forward to it.
     */
    private PostExecuteListener postExecuteListener;
    private FFmpeg ffmpeg;

    /**
     * File chosen through the move menu item; it is written before the document tree picker opens
     * and read by move, so move must run after that menu item.
     */
    private File mCurrentFile;

    /**
     * The list stays empty until the asynchronous preference read completes and createData fills
     * mDataSet, so the adapter reports zero items right after construction.
     */
    ScreenAdapter(Context context, File[] dirs) {
        mContext = context;
        mDirs = dirs;
        getPreferencesAndCreateData();
    }

    /**
     * createData runs inside the callback so that mOutputPath is already set when addVideo
     * compares each scanned path against the recording output; an empty string is the default when
     * the preference is absent.
     */
    private void getPreferencesAndCreateData() {
        PreferenceHelper.get(getActivity(), R.string.settings_key_output_file, "", new PostExecuteListener() {
            @Override
            public void onSharedPreferencesGet(Object object) {
                mOutputPath = (String) object;
                createData();
            }
        });
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView requires a non-null holder, so a blank BaseViewHolder is returned instead;
        // none of the instanceof branches in onBindViewHolder match a plain BaseViewHolder, so it
        // is never bound.
        if(parent == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.onCreateViewHolder parent is null");
            return new BaseViewHolder(new View(getActivity()));
        }
        BaseViewHolder vh;
        switch (viewType) {
            case VIDEO_VIEW:
                View view = null;
                // Inflation failures are logged and swallowed; the ternary below then falls back
                // to an empty BaseViewHolder so a broken layout shows a blank row instead of
                // crashing the list.
                try {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_video_cell, parent, false);
                } catch (AssertionError | InflateException e) {
                    Helper.logEx(getActivity(), TAG, e);
                }
                vh = (view == null) ? new BaseViewHolder(new View(getActivity())) : new MyViewHolder(view);
                break;
            case FOOTER_VIEW:
                View view1 = null;
                try {
                    view1 = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_video_footer, parent, false);
                } catch (AssertionError | InflateException e) {
                    Helper.logEx(getActivity(), TAG, e);
                }
                vh = (view1 == null) ? new BaseViewHolder(new View(getActivity())) : new FooterViewHolder(view1);
                if(view1 == null)
                    break;
                // The footer's bottom margin is chosen from four dimens along two axes: normal
                // versus larger screen, and premium versus non-premium; the margin is only applied
                // when the text view sits in a LinearLayout.
                TextView tvListVideoFooter = (TextView) view1.findViewById(R.id.tv_list_video_footer);
                if(tvListVideoFooter != null && tvListVideoFooter.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tvListVideoFooter.getLayoutParams();
                    if(layoutParams == null)
                        break;
                    if(getActivity() == null)
                        break;
                    if(Helper.isNormalScreen(getActivity())) {
                        if(Helper.isPremium()) {
                            //noinspection Range
                            layoutParams.bottomMargin = (int)getActivity().getResources().getDimension(R.dimen.video_footer_margin_bottom_premium);
                        } else {
                            //noinspection Range
                            layoutParams.bottomMargin = (int)getActivity().getResources().getDimension(R.dimen.video_footer_margin_bottom_ad);
                        }
                    } else {
                        if(Helper.isPremium()) {
                            //noinspection Range
                            layoutParams.bottomMargin = (int)getActivity().getResources().getDimension(R.dimen.video_footer_margin_bottom_premium_large);
                        } else {
                            //noinspection Range
                            layoutParams.bottomMargin = (int)getActivity().getResources().getDimension(R.dimen.video_footer_margin_bottom_ad_large);
                        }
                    }
                }
                break;
            case AD_VIEW:
                View and_view = null;
                try {
                    and_view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_ad_cell, parent, false);
                } catch (AssertionError | InflateException e) {
                    Helper.logEx(getActivity(), TAG, e);
                }
                vh = (and_view == null) ? new BaseViewHolder(new View(getActivity())) : new AdViewHolder(and_view);
                break;
            case LOCAL_AD_VIEW:
                View view2 = null;
                try {
                    view2 = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_local_ad_cell, parent, false);
                } catch (AssertionError | InflateException e) {
                    Helper.logEx(getActivity(), TAG, e);
                }
                vh = (view2 == null) ? new BaseViewHolder(new View(getActivity())) : new LocalAdViewHolder(view2);
                break;
            default:
                vh = new BaseViewHolder(new View(getActivity()));
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Guards run before any binding; position equal to mDataSet.size() passes on purpose
        // because that position is the footer, which is bound from the data counts and not from an
        // entry.
        if(getActivity() == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.onBindViewHolder context is null");
            return;
        }
        if(mDataSet == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.onBindViewHolder data is null");
            return;
        }
        if(position < 0) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.onBindViewHolder position less then zero");
            return;
        }
        if(position > mDataSet.size()) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.onBindViewHolder position greater than data size");
            return;
        }
        // Binding dispatches on the holder's concrete class rather than on the view type, so a
        // fallback BaseViewHolder created after an inflation failure matches no branch and stays
        // empty.
        Resources resources = getActivity().getResources();
        if (holder instanceof AdViewHolder) {
            bindAdViewHolder(position, holder);
        } else if (holder instanceof LocalAdViewHolder) {
            bindLocalAdViewHolder(position, resources, holder);
        } else if (holder instanceof MyViewHolder) {
            bindMyViewHolder(position, holder);
        } else if (holder instanceof FooterViewHolder) {
            bindFooterViewHolder(resources, holder);
        }
    }

    @Override
    public int getItemCount() {
        // One row is added for the footer: with 3 entries there are 4 items and the footer sits at
        // position 3, and an empty list still yields a single footer row; only a null list yields
        // 0.
        if(mDataSet == null)
            return 0;

        if(mDataSet.size() == 0)
            return 1;

        return mDataSet.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(mDataSet == null)
            return super.getItemViewType(position);

        if(position < 0 || position > mDataSet.size())
            return super.getItemViewType(position);

        if(position == mDataSet.size())
            return FOOTER_VIEW;

        // The base implementation returns 0, which equals VIDEO_VIEW, so null entries and entries
        // that report isAnyAd without being a network or local ad also get a video cell;
        // bindMyViewHolder then stops early for a null entry.
        return mDataSet.get(position) == null
                ? super.getItemViewType(position)
                : mDataSet.get(position).isAd()
                    ? AD_VIEW
                    : mDataSet.get(position).isLocalAd()
                        ? LOCAL_AD_VIEW
                        : mDataSet.get(position).isAnyAd()
                            ? super.getItemViewType(position)
                            : VIDEO_VIEW;
    }
    
    /**
     * Counts entries that are neither deleted nor ads and renders the plural cnt_recorded string;
     * for example 5 entries of which 2 are ads and 1 is deleted give a count of 2.
     */
    private void bindFooterViewHolder(@Nullable Resources resources, @Nullable RecyclerView.ViewHolder holder) {
        if(resources == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.onBindViewHolder resources is null");
            return;
        }
        if(!(holder instanceof FooterViewHolder)) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindFooterViewHolder holder is not FooterViewHolder");
            return;
        }
        if(mDataSet == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindFooterViewHolder data is null");
            return;
        }
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        int videos = 0;
        if(mDataSet.size() > 0) {
            for (VideoList listVideo : mDataSet) {
                if (!listVideo.isDeleted() && !listVideo.isAnyAd())
                    videos++;
            }
        }
        String text = "";
        // Resources are localized to the app's chosen language instead of the context's default,
        // so plural rules and wording follow the in-app language setting; if none can be obtained
        // the footer text stays empty.
        Resources lr = LocaleHelper.getLocalizedResources(getActivity(), new Locale(Singleton.getInstance().getCurrentLanguage()));
        if(lr != null)
            text = lr.getQuantityString(R.plurals.cnt_recorded, videos, videos);
        if(footerViewHolder.tvListVideoFooter != null)
            footerViewHolder.tvListVideoFooter.setText(text);
    }

    /**
     * Fills the ad row from the NativeAd and hands each populated child view to nativeAdView,
     * ending with registerView once every asset view has been attached; a missing child view is
     * skipped along with its registration.
     */
    private void bindAdViewHolder(int position, @Nullable RecyclerView.ViewHolder holder) {
        if(!(holder instanceof AdViewHolder)) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindAdViewHolder holder is not AdViewHolder");
            return;
        }
        if(mDataSet == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindAdViewHolder data is null");
            return;
        }
        VideoList listVideo = mDataSet.get(position);
        if(listVideo == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindAdViewHolder listVideo is null");
            return;
        }
        NativeAd nativeAd = listVideo.getAppodealAd();
        if(nativeAd == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindAdViewHolder nativeAd is null");
            return;
        }
        if(getActivity() == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindAdViewHolder context is null");
            return;
        }
        AdViewHolder adViewHolder = (AdViewHolder) holder;

        String title = nativeAd.getTitle();
        String description = nativeAd.getDescription();
        Bitmap icon = nativeAd.getIcon();
        String call_to_action = nativeAd.getCallToAction();

        // Bind data to the AppodealNativeAds native ad view
        if (adViewHolder.textTitle != null) {
            adViewHolder.textTitle.setText(title);
            adViewHolder.nativeAdView.setTitleView(adViewHolder.textTitle);
        }
        if (adViewHolder.textDescription != null) {
            adViewHolder.textDescription.setText(description);
            adViewHolder.nativeAdView.setDescriptionView(adViewHolder.textDescription);
        }
        if (adViewHolder.ratingBar != null) {
            // A rating of exactly 0 is treated as no rating; INVISIBLE keeps the bar's space so
            // the row layout does not shift between ads with and without a rating.
            if (nativeAd.getRating() == 0) {
                adViewHolder.ratingBar.setVisibility(View.INVISIBLE);
            } else {
                adViewHolder.ratingBar.setVisibility(View.VISIBLE);
                adViewHolder.ratingBar.setRating(nativeAd.getRating());
                adViewHolder.ratingBar.setStepSize(0.1f);
            }
            adViewHolder.nativeAdView.setRatingView(adViewHolder.ratingBar);
        }
        if (adViewHolder.ctaButton != null) {
            adViewHolder.ctaButton.setText(call_to_action);
            adViewHolder.nativeAdView.setCallToActionView(adViewHolder.ctaButton);
        }
        if (adViewHolder.imageIcon != null) {
            adViewHolder.imageIcon.setImageBitmap(icon);
            adViewHolder.nativeAdView.setIconView(adViewHolder.imageIcon);
        }

        // A View can have only one parent and addView throws when the child already has one, so
        // the provider view is detached from any previous container, for example after the holder
        // was recycled, before being added here.
        View providerView = nativeAd.getProviderView(getActivity());
        if (providerView != null) {
            if (providerView.getParent() != null && providerView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) providerView.getParent();
                parent.removeView(providerView);
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (adViewHolder.providerViewContainer != null)
                adViewHolder.providerViewContainer.addView(providerView, layoutParams);
            adViewHolder.nativeAdView.setProviderView(providerView);
        }

        if(adViewHolder.tvAgeRestrictions != null) {
            if (nativeAd.getAgeRestrictions() != null) {
                adViewHolder.tvAgeRestrictions.setText(nativeAd.getAgeRestrictions());
                adViewHolder.tvAgeRestrictions.setVisibility(View.VISIBLE);
            } else {
                adViewHolder.tvAgeRestrictions.setVisibility(View.GONE);
            }
        }

        if(adViewHolder.nativeMediaView != null) {
            if (nativeAd.containsVideo()) {
                adViewHolder.nativeMediaView.setVisibility(View.VISIBLE);
                adViewHolder.nativeAdView.setNativeMediaView(adViewHolder.nativeMediaView);
            } else {
                adViewHolder.nativeMediaView.setVisibility(View.GONE);
            }
        }

        adViewHolder.nativeAdView.registerView(nativeAd);
    }

    /**
     * Binds a bundled local ad: the description and call-to-action fields hold string resource
     * names resolved through getIdentifier, the icon comes from the assets ad folder, and the
     * button opens the ad's URL.
     */
    private void bindLocalAdViewHolder(int position, @Nullable Resources resources, @Nullable RecyclerView.ViewHolder holder) {
        if(resources == null)
            return;
        if(!(holder instanceof LocalAdViewHolder)) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindAdViewHolder holder is not AdViewHolder");
            return;
        }
        if(mDataSet == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindAdViewHolder data is null");
            return;
        }
        if(position < 0 || position > mDataSet.size())
            return;
        VideoList listVideo = mDataSet.get(position);
        if(listVideo == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindAdViewHolder listVideo is null");
            return;
        }
        if(getActivity() == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindAdViewHolder context is null");
            return;
        }
        LocalAdViewHolder myViewHolderAd = (LocalAdViewHolder) holder;

        String title = "";
        String description = "";
        Bitmap icon;
        String call_to_action = "";

        final LocalNativeAd nativeAd = listVideo.getLocalAd();

        if(nativeAd == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindAdViewHolder nativeAd is null");
            return;
        }

        title = nativeAd.getTitle();
        String packageName = getActivity().getPackageName();

        // getIdentifier returns 0 when no string resource has that name, in which case the
        // description stays empty rather than showing the raw name.
        int r_id_description = resources.getIdentifier(nativeAd.getDescription(), "string", packageName);
        if(r_id_description > 0)
            description = getActivity().getString(r_id_description);

        int r_id_call_to_action = resources.getIdentifier(nativeAd.getCallToAction(), "string", packageName);
        if(r_id_call_to_action > 0)
            call_to_action = getActivity().getString(r_id_call_to_action);

        // Builds the relative asset path ad/<iconName> that FileUtils.getBitmapFromAsset opens
        // from the app's assets.
        String assetImagePath = new File("ad", nativeAd.getIconName()).getPath();
        icon = FileUtils.getBitmapFromAsset(getActivity(), assetImagePath);

        if(myViewHolderAd.ctaButton != null) {
            myViewHolderAd.ctaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL is opened with ACTION_VIEW; when no installed app can handle it,
                    // ActivityNotFoundException is caught and logged and nothing else happens.
                    Uri uri = Uri.parse(nativeAd.getUrl());
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        getActivity().startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        Helper.logEx("RateDialog", e);
                    }
                }
            });
        }

        if (myViewHolderAd.textTitle != null) {
            myViewHolderAd.textTitle.setText(title);
        }

        if (myViewHolderAd.textDescription != null) {
            myViewHolderAd.textDescription.setText(description);
        }

        if (myViewHolderAd.ratingBar != null) {
            if (nativeAd.getRating() == 0) {
                myViewHolderAd.ratingBar.setVisibility(View.INVISIBLE);
            } else {
                myViewHolderAd.ratingBar.setVisibility(View.VISIBLE);
                myViewHolderAd.ratingBar.setRating(nativeAd.getRating());
                myViewHolderAd.ratingBar.setStepSize(0.1f);
            }
        }

        if (myViewHolderAd.ctaButton != null) {
            myViewHolderAd.ctaButton.setText(call_to_action);
        }

        if (myViewHolderAd.imageIcon != null) {
            myViewHolderAd.imageIcon.setImageBitmap(icon);
        }

        if (myViewHolderAd.tvAgeRestrictions != null) {
            // Local ads carry no age restriction, so the label is always hidden for this row type.
            myViewHolderAd.tvAgeRestrictions.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a video row and reinstalls all click listeners on every bind; the listeners capture
     * this bind's videoList and viewHolder, which is why recycled holders must always be rebound.
     */
    private void bindMyViewHolder(int position, @Nullable RecyclerView.ViewHolder holder) {
        if(!(holder instanceof MyViewHolder)) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindMyViewHolder holder is not MyViewHolder");
            return;
        }
        if(mDataSet == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindMyViewHolder data is null");
            return;
        }
        if(position < 0 || position > mDataSet.size())
            return;
        final VideoList videoList = mDataSet.get(position);
        if(videoList == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindMyViewHolder videoList is null");
            return;
        }
        if(videoList.getFile() == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindMyViewHolder videoList.getFile() is null");
            return;
        }
        if(getActivity() == null) {
            if(Helper.isDebug())
                Alerts.displayAlert(getActivity(), "ScreenAdapter.bindMyViewHolder context is null");
            return;
        }
        final MyViewHolder viewHolder = (MyViewHolder)holder;
        if(viewHolder.cardView != null) {
            // Deleted entries stay in mDataSet and are hidden with GONE, so they still occupy an
            // adapter position and still count in getItemCount.
            if (videoList.isDeleted()) {
                viewHolder.cardView.setVisibility(View.GONE);
            } else {
                viewHolder.cardView.findViewById(R.id.card_view).setVisibility(View.VISIBLE);
            }
        }
        int color = ContextCompat.getColor(getActivity(), android.R.color.white);
        int visibility = View.GONE;

        // Temporary means the file lives under the external cache directory, as decided in
        // createVideoList; such rows get a translucent card color and show the SD icon.
        if(videoList.isTemporary()) {
            color = ContextCompat.getColor(getActivity(), R.color.translucent_primary);
            visibility = View.VISIBLE;
        }
        if(viewHolder.imageVideoSd != null)
            viewHolder.imageVideoSd.setVisibility(visibility);
        if(viewHolder.cardView != null)
            viewHolder.cardView.setCardBackgroundColor(color);

        if(viewHolder.imageVideoThumb != null)
        {
            // Falls back to the launcher icon when there is no thumbnail file or it has been
            // removed from disk.
            if(videoList.getThumbnailFile() != null && videoList.getThumbnailFile().exists()) {
                viewHolder.imageVideoThumb.setImageURI(Uri.fromFile(videoList.getThumbnailFile()));
            }
            else
            {
                viewHolder.imageVideoThumb.setImageResource(R.mipmap.ic_launcher);
            }
            viewHolder.imageVideoThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if(viewHolder.more != null) {
            viewHolder.more.setImageResource(videoList.getMore());
        }
        if(viewHolder.textVideoSize != null) {
            viewHolder.textVideoSize.setText(videoList.getVideoSize());
        }
        if(viewHolder.textVideoName != null) {
            viewHolder.textVideoName.setText(videoList.getFile().getName());
        }
        if(viewHolder.textVideoName != null) {
            // Order matters: a temporary file whose name contains _Edited still gets the temporary
            // color, and the gray color applies only to non-temporary edited files.
            if(videoList.isTemporary()) {
                color = ContextCompat.getColor(getActivity(), R.color.temporary_video_name);
            } else if(videoList.getFile().getName().contains("_Edited")) {
                color = ContextCompat.getColor(getActivity(), R.color.gray_video_name);
            } else {
                color = ContextCompat.getColor(getActivity(), R.color.video_name);
            }
            viewHolder.textVideoName.setTextColor(color);
        }
        if(viewHolder.textVideoLength != null)
            viewHolder.textVideoLength.setText(videoList.getVideoLength());
        if(viewHolder.textVideoResolution != null)
            viewHolder.textVideoResolution.setText(videoList.getVideoResolution());

        if(viewHolder.cardView != null) {
            viewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning false leaves the long click unconsumed; the popup menu is opened
                    // only when checkFile accepts the entry, and Helper.clicked is still called on
                    // the rejected path.
                    if(!checkFile(videoList)){
                        Helper.clicked();
                        return false;
                    }
                    moreOption(viewHolder, view, videoList);
                    return false;
                }
            });
        }
        if(viewHolder.buttonPlay != null) {
            viewHolder.buttonPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!checkFile(videoList)) {
                        Helper.clicked();
                        return;
                    }

                    // Scanning the file yields a content Uri for the player; the scan callback
                    // arrives off the main thread, so all UI work is posted to the main looper
                    // before it runs.
                    MediaScannerConnection.scanFile(getActivity(), new String[]{videoList.getFile().getAbsolutePath()},
                        null, new MediaScannerConnection.MediaScannerConnectionClient() {
                            @Override
                            public void onMediaScannerConnected() { }

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                // A null Uri means the scanner could not index the file, which is
                                // treated as the file having been removed: an alert is shown and
                                // the list rebuilt, subject to the two-second throttle.
                                if (uri == null) {
                                    Alerts.displayAlert(getActivity(), getString(R.string.file_removed));
                                    createData();
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "video/*");
                                    Intent chooser = Intent.createChooser(intent, getString(R.string.select_player));
                                    // The chooser is started only when some activity resolves the
                                    // plain view intent, and only then is the rate-dialog flag
                                    // raised; Helper.clicked runs in either case.
                                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                        getActivity().startActivity(chooser);
                                        Singleton.getInstance().addFlag(Flags.MUST_SHOW_RATE_DIALOG);
                                    }
                                }
                                Helper.clicked();
                                }
                                });
                            }
                        });
                }
            });
        }
        if(viewHolder.buttonRename != null) {
            viewHolder.buttonRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkFile(videoList)) {
                        // The position is read from the holder at click time because ad splicing
                        // and deletions shift entries after the row was bound.
                        rename(viewHolder, videoList.getFile(), holder.getAdapterPosition());
                    }
                    Helper.clicked();
                }
            });
        }
        if(viewHolder.buttonShare != null) {
            viewHolder.buttonShare.setOnClickListener(new ViewOnClickListener(new ViewRunnable() {
                @Override
                public void run(View view) {
                    if(checkFile(videoList)) {
                        shareVideo(viewHolder.textVideoName.getText().toString(), videoList.getFile().getAbsolutePath());

                    }
                }
            }));
        }
        if(viewHolder.buttonCrop != null) {
            viewHolder.buttonCrop.setOnClickListener(new ViewOnClickListener(new ViewRunnable() {
                @Override
                public void run(View view) {
                    if(checkFile(videoList)) {
                        Intent trimActivity = new Intent(getActivity(), TrimVideoActivity.class);
                        trimActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        trimActivity.putExtra("EXTRA_VIDEO_SELECTED_PATH", videoList.getFile().getAbsolutePath());
                        getActivity().startActivity(trimActivity);
                    }
                }
            }));
        }
        if(viewHolder.buttonDelete != null) {
            viewHolder.buttonDelete.setOnClickListener(new ViewOnClickListener(new ViewRunnable() {
                @Override
                public void run(View view) {
                    if(checkFile(videoList)) {
                        clickDeleteVideo(videoList, holder);
                    }
                }
            }));
        }
        if(viewHolder.more != null) {
            viewHolder.more.setOnClickListener(new ViewOnClickListener(new ViewRunnable() {
                @Override
                public void run(View view) {
                    if(checkFile(videoList)) {
                        moreOption(viewHolder, view, videoList);
                    }
                }
            }));
        }
    }

    /**
     * Gate used by each row action: rejects a null entry, a click refused by
     * Helper.canNotPerformClick, or a missing file object; a file missing on disk also triggers an
     * alert and a list rebuild before returning false.
     */
    private boolean checkFile(@Nullable VideoList listVideo) {
        if(listVideo == null)
            return false;
        if (Helper.canNotPerformClick())
            return false;
        if (listVideo.getFile() == null)
            return false;
        // When two rows' files vanish together, the second rebuild may be skipped by the throttle
        // in createData, so only the first alert reliably refreshes the list.
        if(!new File(listVideo.getFile().getAbsolutePath()).exists())
        {
            Alerts.displayAlert(getActivity(), getString(R.string.file_removed));
            createData();
            return false;
        }
        return true;
    }

    /**
     * Asks for confirmation before deleting; the adapter position is read when the user confirms,
     * and the dismiss listener calls Helper.clicked whether the user chose yes or no.
     */
    private void clickDeleteVideo(@Nullable VideoList listVideo, @Nullable final RecyclerView.ViewHolder holder) {
        if(listVideo == null)
            return;

        if(holder == null)
            return;

        if(getActivity() == null)
            return;

        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(null)
                .setMessage(R.string.are_you_sure)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteVideo(listVideo.getFile(), holder.getAdapterPosition());
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Helper.clicked();
                    }
                }).show();
    }

    /**
     * Returns true while less than CREATE_DATA_THRESHOLD has passed since the last rebuild; with a
     * last rebuild at 10000 ms, a call at 11500 ms is refused and one at 12000 ms is allowed,
     * since 12000 > 12000 is false.
     */
    private boolean canNotCreateData() {
        return mLastCreateDataTime + CREATE_DATA_THRESHOLD > SystemClock.uptimeMillis();
    }

    /**
     * Builds the per-video popup menu; items are hidden by index, so item 1 stays visible only for
     * temporary files and item 0 only in debug builds, which ties this code to the item order in
     * menu_popup_video.
     */
    private void moreOption(@Nullable final MyViewHolder viewHolder, @Nullable View view, @Nullable final VideoList videoList) {
        if(viewHolder == null)
            return;
        if(view == null)
            return;
        if(videoList == null)
            return;
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_popup_video, popup.getMenu());

        if(!videoList.isTemporary()) {
            popup.getMenu().getItem(1).setVisible(false);
        }

        if(!Helper.isDebug()) {
            popup.getMenu().getItem(0).setVisible(false);
        }

        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        if(checkFile(videoList)) {
                            shareVideo(viewHolder.textVideoName.getText().toString(), videoList.getFile().getAbsolutePath());
                        }
                        Helper.clicked();
                        break;
                    case R.id.action_rename:
                        if(checkFile(videoList)) {
                            rename(viewHolder, videoList.getFile(), viewHolder.getAdapterPosition());
                        }
                        Helper.clicked();
                        break;
                    case R.id.action_move:
                        if(!checkFile(videoList))
                            return false;

                        // The chosen file is stored before the document tree picker opens; move
                        // reads this field, so the picked destination is applied to whichever file
                        // was selected last.
                        mCurrentFile = videoList.getFile();
                        if(getActivity() != null) {
                            getActivity().openDocumentTree();
                        }
                        Helper.clicked();
                        break;
                    case R.id.action_move_to_internal: {
                        if(checkFile(videoList)) {
                            // Moving runs on a plain background thread at background priority
                            // because the copy can be large; each UI update from it is posted back
                            // to the main looper.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if(getActivity() == null)
                                        return;
                                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                    String externalCacheDirs = FileUtils.getExternalCacheDirs(getActivity());
                                    String emulated = Environment.getExternalStorageDirectory().getAbsolutePath();
                                    // The target path swaps the external cache directory prefix
                                    // for the external storage root, keeping the relative part: if
                                    // the cache string were /X/cache and the root /sdcard,
                                    // /X/cache/a.mp4 would become /sdcard/a.mp4.
                                    String newFilePath = videoList.getFile().getAbsolutePath().replace(externalCacheDirs, emulated);
                                    final File tmpFile = new File(newFilePath);
                                    if (!tmpFile.exists()) {
                                        try {
                                            copy(videoList.getFile(), tmpFile);
                                            // The source is deleted only after copy returns
                                            // without an exception, and the entry is switched to
                                            // the new file and marked non-temporary only when that
                                            // delete succeeds; otherwise the cant_rename message
                                            // is shown.
                                            final boolean deleted = videoList.getFile().delete();
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (deleted) {
                                                        videoList.setFile(tmpFile);
                                                        videoList.setTemporary(false);
                                                        try{
                                                            notifyItemChanged(viewHolder.getAdapterPosition());
                                                        } catch (Exception e) {
                                                            Helper.logEx(TAG, e);
                                                        }
                                                        Helper.showLongToast(getActivity(), getString(R.string.moved));
                                                    } else {
                                                        Helper.showLongToast(getActivity(), getString(R.string.cant_rename));
                                                    }
                                                }
                                            });
                                        } catch (IOException e) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Helper.showLongToast(getActivity(), getString(R.string.cant_rename));
                                                }
                                            });
                                            Helper.logEx(TAG, e);
                                        }
                                    } else {
                                        // When a file already exists at the target path nothing is
                                        // copied or deleted and only an alert is shown.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Alerts.displayAlert(getActivity(), getString(R.string.file_with_the_same_name_already_exists));
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    }
                    Helper.clicked();
                    break;
                    case R.id.action_delete:
                        if(checkFile(videoList)) {
                            clickDeleteVideo(videoList, viewHolder);
                        }
                        Helper.clicked();
                        break;
                    case R.id.action_trim:
                        if(checkFile(videoList)) {
                            Intent trimActivity = new Intent(getActivity(), TrimVideoActivity.class);
                            trimActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            trimActivity.putExtra("EXTRA_VIDEO_SELECTED_PATH", videoList.getFile().getAbsolutePath());
                            if(getActivity() != null)
                                getActivity().startActivity(trimActivity);
                        }
                        Helper.clicked();
                        break;
                    case R.id.action_watermark: {
                        File fileWatermark = null;
                        // Prefers the custom watermark matching the video's orientation, falls
                        // back to the other orientation, then to the generic watermark file; a
                        // square video counts as portrait because the width must be strictly
                        // greater to pick landscape.
                        if (videoList.getVideoWidth() > videoList.getVideoHeight()) {
                            fileWatermark = FileUtils.getFileWatermarkLandscape(getActivity());
                            if (fileWatermark == null || !fileWatermark.exists()) {
                                fileWatermark = FileUtils.getFileWatermarkPortrait(getActivity());
                            }
                        } else {
                            fileWatermark = FileUtils.getFileWatermarkPortrait(getActivity());
                            if (fileWatermark == null || !fileWatermark.exists()) {
                                fileWatermark = FileUtils.getFileWatermarkLandscape(getActivity());
                            }
                        }
                        if (fileWatermark == null || !fileWatermark.exists()) {
                            fileWatermark = FileUtils.getFileWatermark(getActivity());
                        }
                        // With no watermark image on disk, the dialog offers to continue with the
                        // bundled default, to open the watermark settings, or to cancel.
                        if (!fileWatermark.exists()) {
                            final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(getActivity()).create();
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.watermark_personal_title));
                            builder.setIcon(R.drawable.prefs_show_watermark);
                            View dialogLayout = getActivity().getLayoutInflater().
                                    inflate(R.layout.watermark_alert_dialog, null, false);
                            TextView text = (TextView)dialogLayout.findViewById(R.id.message);
                            text.setText(getString(R.string.watermark_no_image));
                            Button positiveButton = (Button)dialogLayout.findViewById(R.id.button_positive);
                            Button negativeButton = (Button)dialogLayout.findViewById(R.id.button_negative);
                            Button neutralButton = (Button)dialogLayout.findViewById(R.id.button_neutral);
                            builder.setView(dialogLayout);
                            positiveButton.setText(getString(R.string.ffmpeg_dialog_button_continue));
                            negativeButton.setText(getString(R.string.ffmpeg_dialog_button_settings));
                            neutralButton.setText(getString(R.string.ffmpeg_dialog_button_cancel));
                            final File finalWatermarkFile = fileWatermark;
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The file passed here does not exist, so addWaterMark takes
                                    // its branch that extracts and uses the bundled default
                                    // watermark.
                                    addWaterMark(videoList, finalWatermarkFile);
                                    builder.cancel();
                                }
                            });
                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(), ScreenRecorderPreferenceActivity.class);
                                    intent.putExtra("action", "click_personalized_watermark");
                                    getActivity().startActivity(intent);
                                    builder.cancel();
                                }
                            });
                            neutralButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    builder.cancel();
                                }
                            });
                            builder.show();
                        } else {
                            addWaterMark(videoList, fileWatermark);
                        }}
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Resolves strings through LocaleHelper with the activity so text follows the in-app language
     * rather than the device default.
     */
    private String getString(int resId) {
        return LocaleHelper.getS(getActivity(), resId);
    }

    /**
     * Estimates the run time, confirms with the user, then overlays the watermark image on the
     * video with FFmpeg while a progress dialog tracks the encoder's time= output; only one FFmpeg
     * command may run at a time.
     */
    private void addWaterMark(@Nullable final VideoList videoList, @Nullable final File fileCustomWatermark) {
        if (videoList == null)
            return;

        if (fileCustomWatermark == null)
            return;

        // The FFmpeg instance is created lazily and kept for later calls; if a command is still
        // running, the user is told and nothing starts.
        if (ffmpeg == null)
            ffmpeg = FFmpeg.getInstance(getActivity());


        if (ffmpeg.isFFmpegCommandRunning()) {
            Alerts.displayAlert(getActivity(), getString(R.string.ffmpeg_already_running));
            return;
        }

        final long videoLengthMillis = videoList.getVideoLengthMillis();

        // Estimates processing as ten times the video length, rounded up to minutes; toSeconds
        // truncates first, so 90000 ms gives 90 s, then 90 * 10 / 60 = 15 minutes, and anything
        // under one second gives 0 and the zero-minutes message.
        int minutesToWatermark = (int) (Math.ceil(TimeUnit.MILLISECONDS.toSeconds(videoLengthMillis) * 10f / 60f));

        String message = "";
        if (minutesToWatermark <= 0) {
            message = getString(R.string.watermark_before_start_zero);
        } else if (getActivity() != null) {
            Resources lr = LocaleHelper.getLocalizedResources(getActivity(), new Locale(Singleton.getInstance().getCurrentLanguage()));
            if(lr != null) {
                // From 130 minutes upward the estimate is given in hours, rounding up only when
                // the leftover exceeds 40 minutes: 134 minutes gives 2 hours (14 left), 167
                // minutes gives 3 hours (47 left).
                if (minutesToWatermark < 130) {
                    message = lr.getQuantityString(R.plurals.cnt_minutes_to_watermark, minutesToWatermark, minutesToWatermark);
                } else {
                    int hoursToWatermark = Double.valueOf(Math.floor(minutesToWatermark / 60d)).intValue();
                    if (minutesToWatermark - hoursToWatermark * 60 > 40)
                        ++hoursToWatermark;
                    message = lr.getQuantityString(R.plurals.cnt_hours_to_watermark, hoursToWatermark, hoursToWatermark);
                }
            }
        }

        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle(null)
                    .setMessage(message)
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton(R.string.watermark_btn_continue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Recording preferences are fetched asynchronously, and the whole
                            // command is built inside that callback because the custom watermark
                            // offsets come from them.
                            PreferenceHelper.getInstance(getActivity())
                            .getRecordingPreferences(getActivity(), new PostExecuteListener() {
                                @Override
                                public void onGetRecordingPreferences(RecordingPreferences recordingPreferences) {
                                    String inputFile = videoList.getFile().getAbsolutePath();
                                    String outputFile = FileUtils.getWatermarkFile(inputFile).getAbsolutePath();
                                    String fileWatermark; String overlayFilter;
                                    // An English locale keeps the numbers in the filter string as
                                    // ASCII digits whatever the device locale, which FFmpeg's
                                    // filter parser needs.
                                    Locale loc = new Locale("en");
                                    // Stored watermark offsets and image size are multiplied by
                                    // this scale; with a scale of 0.5, a stored x of 100 becomes
                                    // 50.
                                    float scale = Resolution.getScale(getActivity(), videoList.getVideoWidth(), videoList.getVideoHeight());
                                    if(Helper.isDebug())
                                        Log.d(TAG, "scale: " + scale);
                                    if(fileCustomWatermark.exists()) {
                                        fileWatermark = fileCustomWatermark.getAbsolutePath();
                                        int overlayX, overlayY;
                                        if (videoList.getVideoWidth() > videoList.getVideoHeight()) {
                                            overlayX = recordingPreferences.customWatermarkXLandscape;
                                            overlayY = recordingPreferences.customWatermarkYLandscape;
                                        } else {
                                            overlayX = recordingPreferences.customWatermarkXPortrait;
                                            overlayY = recordingPreferences.customWatermarkYPortrait;
                                        }
                                        overlayX = (int)(((float)overlayX) * scale);
                                        overlayY = (int) (((float)overlayY) * scale);
                                        Bitmap bitmap = BitmapFactory.decodeFile(fileCustomWatermark.getAbsolutePath());
                                        int width = bitmap.getWidth();
                                        int height = bitmap.getHeight();
                                        // Compound assignment with a float narrows back to int by
                                        // truncation, so a 301-pixel-wide bitmap at scale 0.5
                                        // becomes 150, not 151.
                                        width *= scale; height *= scale;
                                        // Scales the second input, the watermark, to width by
                                        // height, labels it ovrl, and overlays it on the first
                                        // input at the offset, for example
                                        // [1:v]scale=150:80[ovrl];[0:v][ovrl]overlay=50:20.
                                        overlayFilter = String.format(loc, "[1:v]scale=%d:%d[ovrl];[0:v][ovrl]overlay=%d:%d", width, height, overlayX, overlayY);
                                    } else {
                                        if(getActivity() == null)
                                            return;
                                        File cacheDir = getActivity().getCacheDir();

                                        // The bundled watermark is written into the cache
                                        // directory once and reused on later runs; if it cannot be
                                        // written, the partial file is deleted and the method
                                        // returns before any progress dialog is shown.
                                        File fileDefaultWatermark = new File(cacheDir, "watermark.png");
                                        if (!fileDefaultWatermark.exists()) {
                                            Bitmap bitmap = FileUtils.getBitmapFromAsset(getActivity(), "watermark.png");
                                            if (bitmap == null) {
                                                // Can't write watermark
                                                return;
                                            }

                                            FileOutputStream out = null;
                                            try {
                                                out = new FileOutputStream(fileDefaultWatermark);
                                                // A failed write makes compress return false
                                                // rather than throw.
                                                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                                                    throw new IOException("watermark.png not written");
                                            } catch(Exception e) {
                                                e.printStackTrace();
                                                fileDefaultWatermark.delete();
                                                return;
                                            } finally {
                                                try {
                                                    if (out != null) {
                                                        out.close();
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        fileWatermark = fileDefaultWatermark.getAbsolutePath();
                                        // The default watermark is a square whose side is 192
                                        // times the resolution multiplier times the scale, placed
                                        // at the bottom-left corner: with a 1280-pixel-tall video
                                        // and a 192-pixel side, the overlay goes at x 0, y 1088.
                                        int width = Math.round(192 * Resolution.watermarkMultiplier(getActivity()));
                                        width *= scale;
                                        int offset = videoList.getVideoHeight() - width;
                                        int overlayX = 0, overlayY = offset;
                                        overlayFilter = String.format(loc, "[1:v]scale=%d:%d[ovrl];[0:v][ovrl]overlay=%d:%d", width, width, overlayX, overlayY);
                                    }

                                    final FfmpegProgressDialog dialog = new FfmpegProgressDialog();
                                    dialog.setCancelable(false);

                                    dialog.setPostExecuteListener(new PostExecuteListener() {
                                        @Override
                                        public void onPostExecute(boolean canceled) {
                                            if(!canceled){
                                                ffmpeg.killRunningProcesses();
                                            }
                                        }
                                    });

                                    if (getActivity() != null)
                                        dialog.show(getActivity().getFragmentManager(), null);

                                    try {
                                        // Inputs are the video and the watermark image; video is
                                        // re-encoded with the ultrafast preset, zerolatency tuning
                                        // and constant-quality factor 23, while the audio stream
                                        // is copied without re-encoding.
                                        String[] command = {
                                            "-i", inputFile,
                                            "-i", fileWatermark,
                                            "-filter_complex", overlayFilter,
                                            "-preset", "ultrafast",
                                            "-tune", "zerolatency",
                                            "-crf", "23",
                                            "-c:a", "copy",
                                            outputFile};

                                        // The encoder prints progress lines containing
                                        // time=HH:MM:SS; only whole seconds are captured,
                                        // fractions are ignored.
                                        Pattern pattern = Pattern.compile("time=(\\d\\d:\\d\\d:\\d\\d)");

                                        ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                                            // Set by onFailure so that onFinish, which runs for
                                            // both outcomes, skips the success steps.
                                            private boolean failed;

                                            @Override
                                            public void onStart() {
                                                if(Helper.isDebug())
                                                    Log.d("ffmpeg.execute", "onStart");
                                            }

                                            @Override
                                            public void onProgress(String message) {
                                                Matcher m = pattern.matcher(message);
                                                while(m.find()) {
                                                    // Each time code is parsed as a UTC moment on the
                                                    // epoch date so getTime yields its offset in
                                                    // milliseconds: time=00:01:30 gives 90000 ms, which
                                                    // is 50 percent of a 180000 ms video.
                                                    String time = "1970-01-01 " + m.group().replace("time=", "");
                                                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
                                                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                    Date reference;
                                                    try {
                                                        reference = formatter.parse(time);
                                                        long timeCodeMillis = reference.getTime();
                                                        if (videoLengthMillis > 0)
                                                            dialog.publishProgress((int) (timeCodeMillis * 100 / videoLengthMillis));
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if(Helper.isDebug())
                                                    Log.d("ffmpeg.execute", "onProgress: " + message);
                                            }

                                            @Override
                                            public void onFailure(String message) {
                                                failed = true;
                                                dialog.dismiss();
                                                if(Helper.isDebug())
                                                    Log.d("ffmpeg.execute", "onFailure: " + message);
                                            }

                                            @Override
                                            public void onSuccess(String message) {
                                                if(Helper.isDebug())
                                                    Log.d("ffmpeg.execute", "onSuccess: " + message);
                                            }

                                            @Override
                                            public void onFinish() {
                                                if(Helper.isDebug())
                                                    Log.d("ffmpeg.execute", "onFinish");
                                                if (failed)
                                                    return;
                                                // onFinish runs after both success and failure. After a
                                                // success it records the output as the latest output file, then
                                                // after one second sets progress to 100, closes the
                                                // dialog and posts NEW_VIDEO_CREATED.
                                                PreferenceHelper.getInstance(getActivity()).put(getActivity(), R.string.settings_key_output_file, outputFile, new PostExecuteListener() {
                                                    @Override
                                                    public void onSharedPreferencesPut() {
                                                        // The preference write may report back off the UI
                                                        // thread, so work is moved onto it; the Handler
                                                        // created there binds to the main looper and delays
                                                        // the closing steps by one second.
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        dialog.publishProgress(100);
                                                                        dialog.dismiss();
                                                                        MessageEvent event = new MessageEvent();
                                                                        event.message = "NEW_VIDEO_CREATED";
                                                                        SimpleMessenger.post(event);
                                                                    }
                                                                }, 1000);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    } catch (FFmpegCommandAlreadyRunningException e) {
                                        if(Helper.isDebug())
                                            Log.e("ffmpeg.loadBinary", e.getMessage());
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.watermark_btn_cancel, null)
                    .show();
        }
    }

    /**
     * Returns the hosting MainActivity, or null when the adapter was built with any other kind of
     * context, so callers that need activity-only methods check for null first.
     */
    @Nullable
    private MainActivity getActivity() {
        if(mContext != null && mContext instanceof MainActivity)
            return (MainActivity)mContext;

        return null;
    }

    /**
     * Copies the file chosen by the move menu item into the picked DocumentFile on a
     * CopyAsyncTask; it depends on mCurrentFile having been set by that menu item beforehand.
     */
    public void move(DocumentFile file) {
        CopyAsyncTask copyAsyncTask = new CopyAsyncTask(getActivity(), mCurrentFile);
        copyAsyncTask.execute(file);
    }

    /**
     * Copies only when createNewFile actually creates the target, so an existing target is left
     * untouched and nothing is copied; the source is mapped read-only and written through the
     * target's channel, and both files are closed by the nested finally blocks even when a step
     * throws.
     */
    private void copy(File source, File target) throws IOException {
        if (target.createNewFile()) {
            RandomAccessFile from = new RandomAccessFile(source, "r");
            try {
                RandomAccessFile to = new RandomAccessFile(target, "rw");
                try {
                    FileChannel fromChannel = from.getChannel();
                    FileChannel toChannel = to.getChannel();
                    long size = source.length();
                    MappedByteBuffer buffer = fromChannel.map(FileChannel.MapMode.READ_ONLY, 0, size);
                    toChannel.write(buffer);
                } finally {
                    to.close();
                }
            } finally {
                from.close();
            }
        }
    }

    /**
     * Opens a rename dialog prefilled with the displayed name minus its extension; the position is
     * captured by the caller when the dialog is requested and used again when the rename succeeds.
     */
    private void rename(@Nullable final MyViewHolder viewHolder, @Nullable final File videoFile, final int position) {
        if(viewHolder == null)
            return;

        if(videoFile == null)
            return;

        if(mDataSet == null)
            return;
        if(position < 0 || position > mDataSet.size())
            return;

        if(getActivity() == null)
            return;

        final String oldNameWithoutExtension = FileUtils.stripExtension(viewHolder.textVideoName.getText().toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(R.string.menu_rename);
        final EditText input = new EditText(getActivity());
        input.setText(oldNameWithoutExtension);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Checks only the last character of each inserted text against the excluded set and drops
        // it if it matches: typing ? inserts nothing, while pasting a?b is accepted unchanged.
        // Returning null keeps the input as typed.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if(source.length() < 1)
                    return null;
                String exclusions = "|\\?*<\":>+[]/'";
                if(exclusions.indexOf(source.charAt(source.length() - 1)) > -1)
                    return source.subSequence(0, source.length() - 1);

                return null;
            }
        };
        input.setFilters(new InputFilter[]{filter});
        builder.setView(input);

        // The positive button gets no handler here; the real one is installed in onShow so that
        // validation failures can return without the dialog closing, which the default button
        // handling would do.
        builder.setPositiveButton(android.R.string.ok, null);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String newNameWithoutExtension = input.getText().toString();
                        if(newNameWithoutExtension.equals("")) {
                            Helper.showLongToast(getActivity(), getString(R.string.empty_name_not_allowed));
                            return;
                        }
                        if(newNameWithoutExtension.equals(oldNameWithoutExtension)) {
                            Helper.showLongToast(getActivity(), getString(R.string.nothing_changed));
                            return;
                        }
                        String oldPath = videoFile.getAbsolutePath();
                        // Builds the new name by replacing the old base name inside the full file
                        // name, which keeps the extension: Video_1.mp4 renamed to Trip becomes
                        // Trip.mp4 in the same directory.
                        String newPath = new File(videoFile.getParent(), videoFile.getName().replace(oldNameWithoutExtension, newNameWithoutExtension)).getAbsolutePath();
                        File newFile = new File(newPath);
                        if(newFile.exists()) {
                            Helper.showLongToast(getActivity(), getString(R.string.file_already_exists));
                            return;
                        }
                        // Only a successful renameTo updates the entry and closes the dialog; on
                        // failure a message is shown and the dialog stays open so the user can try
                        // another name.
                        if (new File(oldPath).renameTo(newFile)) {
                            mDataSet.get(position).setFile(new File(newPath));
                            try {
                                notifyItemChanged(position);
                            } catch (Exception e) {
                                Helper.logEx(TAG, e);
                            }
                            Helper.showLongToast(getActivity(), getString(R.string.renamed));
                            alertDialog.dismiss();
                        } else {
                            Helper.showLongToast(getActivity(), getString(R.string.cant_rename));
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Deletes the video file and then its png thumbnail; the list entry is removed only after the
     * file delete succeeds and the position is in bounds, and the removal is posted to the main
     * looper.
     */
    private void deleteVideo(File videoFile, final int position) {
        if (!videoFile.exists()) {
            Helper.logD(TAG, "no such file:" + videoFile.getPath());
            return;
        }
        boolean deleted = videoFile.delete();
        if (!deleted) {
            Helper.showShortToast(getActivity(), R.string.video_not_deleted);
            return;
        }

        // A thumbnail that cannot be deleted is logged but does not stop the entry from being
        // removed.
        File thumbFile = FileUtils.getThumbnailFile(videoFile.getName(), getActivity(), "png");
        if (thumbFile != null && thumbFile.exists()) {
            if(!thumbFile.delete()) {
                Helper.logEx(TAG, new Exception("Can't delete thumb: " + thumbFile.getAbsolutePath()));
            }
        }

        if(mDataSet == null || position < 0 || position >= mDataSet.size()) {
            Helper.logEx(TAG, "ScreenAdapter.deleteVideo: position " + position + " out of bounds");
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeAt(position);
            }
        });

        Helper.showShortToast(getActivity(), R.string.video_deleted);
    }

    private void shareVideo(final String title, String path) {
        if(path == null)
        {
            Helper.logEx(getActivity(), TAG, new Exception("path is null on share"));
            return;
        }

        if(getActivity() == null)
            return;

        // The file is scanned first so the share intent can carry a content Uri as its stream; the
        // displayed name is used as both subject and title.
        MediaScannerConnection.scanFile(getActivity(), new String[] {path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                getActivity().startActivity(Intent.createChooser(shareIntent, getString(R.string.share_video)));
            }
        });
    }

    /**
     * Rebuilds mDataSet from disk unless a rebuild ran within the throttle window, then splices
     * ads when they must be shown and starts a task that loads durations, refreshes rows one by
     * one, removes files it rejects and finally notifies postExecuteListener.
     */
    private void createData() {
        if(canNotCreateData())
            return;
        mLastCreateDataTime = SystemClock.uptimeMillis();
        mDataSet = new ArrayList<>();
        ArrayList<File> files = new ArrayList<>();
        for(File dir:mDirs) {
            if (dir.isDirectory()) {
                File[] list = dir.listFiles();
                if(list == null)
                    continue;
                for (File file : list) {
                    if(file != null) {
                        // Only regular, non-hidden files whose path ends in .mp4 are collected;
                        // the match is case-sensitive, so a file ending in .MP4 is ignored.
                        if (!file.isDirectory() && file.getAbsolutePath().endsWith(".mp4") && !file.isHidden()) {
                            boolean added = files.add(file);
                            if(Helper.isDebug())
                                Log.d(TAG, "Added" + added);
                        }
                    }
                }
            }
        }
        File[] allFiles = files.toArray(new File[files.size()]);
        // Sorts by last-modified time descending, so a file modified at time 200 comes before one
        // modified at time 100.
        Arrays.sort(allFiles, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
        for (File file:allFiles) {
            addVideo(file);
        }
        if(Helper.isDebug())
            Log.d("createData", "" + mDataSet.size());

        if(Singleton.getInstance().mustShowAd() && !Helper.adDisabled()) {
            removeAndInsertNativeAds(true, false);
        }
        if(getActivity() != null) {
            new LoadDurationAsyncTask(getActivity().getApplicationContext(), mDataSet).setPostExecuteListener(new PostExecuteListener() {
                @Override
                public void onProgressUpdate(Integer integer) {
                    try {
                        notifyItemChanged(integer);
                    } catch (Exception e) {
                        Helper.logEx(TAG, e);
                    }
                }

                @Override
                public void onBadFileDeleted(List<Integer> integers) {
                    removeBadFiles(integers);
                }

                @Override
                public void onPostExecute() {
                    if(postExecuteListener != null) {
                        postExecuteListener.onPostExecute();
                    }
                }
            }).execute();
        }
    }

    /**
     * Posting with a 0 delay defers the removal to a later main-looper turn instead of running it
     * inside the task's callback; with ads shown, a message asks for a full ad refresh instead of
     * per-row notifications.
     */
    private void removeBadFiles(final List<Integer> integers) {
        if(mDataSet == null)
            return;

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i : integers) {
                        // Indices from the task are applied in the order received, with a bounds
                        // and null check on each one; any exception during removal or notification
                        // is logged and the remaining indices are skipped.
                        if (i >= 0 && i <= mDataSet.size() && mDataSet.get(i) != null)
                            mDataSet.remove(i);
                    }
                    if (Singleton.getInstance().mustShowAd() && !Helper.adDisabled()) {
                        SimpleMessenger.postAdUpdate();
                    } else {
                        for (int i : integers) {
                            if (i >= 0 && i <= mDataSet.size()) {
                                notifyItemRemoved(i);
                            }
                        }
                    }
                } catch (Exception e) {
                    try {
                        Helper.logEx(TAG, e);
                    } catch (Exception e1) {
                        Helper.logEx(TAG, e1);
                    }
                }
            }
        }, 0);
    }

    /**
     * Order matters: old ad rows are stripped first so that video positions and the needed ad
     * count are computed from videos only, then the ad queue is refilled and ads are reinserted.
     */
    public void removeAndInsertNativeAds(boolean notifyOnChange, boolean createNew) {
        removeNativeAds();
        createAds(createNew);
        insertNativeAds(notifyOnChange);
    }

    private void insertNativeAds(boolean notifyOnChange) {
        if(mDataSet == null)
            return;
        boolean isFallBackAdInserted = false;
        // Inserts an ad at index 2 and then every third index; the bound grows with each
        // insertion. With 4 videos: insert at 2 (size 5), insert at 5 (size 6), then 8 is not
        // below 7, giving V V A V V A.
        for(int i = 2; i < mDataSet.size() + 1; i += 3) {
            VideoList listVideo = new VideoList();
            Object object = mNativeAds.poll();
            if(object instanceof NativeAd) {
                listVideo.setAppodealAd((NativeAd)object);
            }
            if(object instanceof LocalNativeAd) {
                listVideo.setNativeAdExt((LocalNativeAd)object);
            }
            mDataSet.add(i, listVideo);
            // Offering the polled object back to the tail rotates the queue, so with fewer ads
            // than slots the same ads repeat in order down the list.
            mNativeAds.offer(object);
            isFallBackAdInserted = true;
        }

        // When no slot qualified, as with 0 or 1 videos, a single ad is appended at the end so
        // that at least one ad row is shown.
        if(!isFallBackAdInserted) {
            VideoList listVideo = new VideoList();
            Object object = mNativeAds.poll();
            if(object instanceof NativeAd) {
                listVideo.setAppodealAd((NativeAd)object);
            }
            if(object instanceof LocalNativeAd) {
                listVideo.setNativeAdExt((LocalNativeAd)object);
            }
            mDataSet.add(listVideo);
            mNativeAds.offer(object);
        }
        try {
            if (notifyOnChange && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Refreshes every row on the UI thread because insertions shift all
                        // positions after the first ad slot.
                        notifyItemRangeChanged(0, mDataSet.size());
                    }
                });
            }
        } catch (Exception e) {
            Helper.logEx(TAG, e);
        }
    }

    /**
     * Asks for one ad per two non-ad entries, rounded down and never below 1: 7 videos need 3 ads,
     * and 1 video gives 0, which is raised to 1.
     */
    public int needAppodealAdQty() {
        int needAppodealAdCnt = 1;
        if (mDataSet != null) {
            int cnt = 0;
            for (VideoList videoList : mDataSet) {
                if(videoList == null)
                    continue;
                if (!videoList.isAnyAd())
                    cnt++;
            }
            if(Helper.isDebug())
                Helper.logD("appodeal: data length: " + cnt);
            int fraction = (int)Math.floor((double)cnt * 1.0d/2.0d);
            if(fraction > 0)
                needAppodealAdCnt = fraction;
        }
        return needAppodealAdCnt;
    }

    private void createAds(boolean useAppodeal) {
        if(mNativeAds == null)
            mNativeAds = new LinkedList<>();

        // When network ads are requested and any come back, they replace the whole queue; an empty
        // result only drops the local ads already queued.
        final int needAppodealAdCnt = needAppodealAdQty();
        if(useAppodeal) {
            List<NativeAd> appodealNativeAds = Appodeal.getNativeAds(needAppodealAdCnt);
            if (appodealNativeAds != null) {
                if (Helper.isDebug())
                    Helper.logD("appodeal: fresh NativeAds size after getNativeAds: " + appodealNativeAds.size());
                if (appodealNativeAds.size() > 0) {
                    mNativeAds.clear();
                    mNativeAds.addAll(appodealNativeAds);
                } else {
                    removeLocalAds();
                }
            }
        }

        // Whenever fewer ads are queued than needed, the bundled local ads from the assets ad.json
        // are appended after any network ads; if 3 are needed and 2 network ads exist, the queue
        // ends up mixed.
        if(mNativeAds == null || mNativeAds.size() < needAppodealAdCnt || mNativeAds.size() == 0) {
            removeLocalAds();
            InputStream adJsonStream = null;
            try {
                if(getActivity() != null) {
                    String adJsonPath = new File("ad", "ad.json").getPath();
                    adJsonStream = getActivity().getAssets().open(adJsonPath);
                }
            } catch (IOException e) {
                Helper.logEx(TAG, e);
            }

            if(adJsonStream != null) {
                List<LocalNativeAd> localNativeAds = LocalNativeAd.createFromJson(FileUtils.getTextFromStream(adJsonStream));
                try {
                    mNativeAds.addAll(localNativeAds);
                } catch (RuntimeException e) {
                    Helper.logEx(getActivity(), TAG, e);
                }
            }
        }
    }

    private void removeLocalAds() {
        // Walks backwards so that removing an element does not shift the indices still to be
        // visited.
        for(int i = mNativeAds.size() - 1; i >= 0; --i) {
            if(mNativeAds.get(i) instanceof LocalNativeAd) {
                mNativeAds.remove(i);
            }
        }
    }

    private void removeNativeAds() {
        if(mDataSet == null)
            return;
        // Removes every ad entry, walking backwards so that removals do not shift indices still to
        // be checked; video entries keep their relative order.
        for(int i = mDataSet.size() - 1; i >= 0; --i) {
            VideoList listVideo = mDataSet.get(i);
            if(listVideo == null)
                continue;
            if(listVideo.isAnyAd()) {
                mDataSet.remove(i);
            }
        }
    }

    /**
     * Adds one file as an entry unless it is the file being recorded, its absolute path is already
     * listed, or an equal entry is present; runtime errors are logged instead of aborting the
     * whole rebuild.
     */
    private void addVideo(File file) {
        try {
            if(file == null)
                return;
            if(mDataSet == null)
                return;

            // Skip currently recording
            if(Singleton.getInstance().isRecording() && file.getAbsolutePath().equals(mOutputPath))
                return;

            // Skip if same path added before
            String path = file.getAbsolutePath();
            for(VideoList videoList : mDataSet) {
                if(videoList == null) {
                    continue;
                }
                if(videoList.getFile() == null)
                    continue;
                if(TextUtils.equals(path, videoList.getFile().getAbsolutePath())) {
                    return;
                }
            }

            VideoList videoList = createVideoList(file);

            // Skip if same item added before
            if(!mDataSet.contains(videoList)) {
                if(Helper.isDebug())
                    Log.d("createData", file.getAbsolutePath());
                mDataSet.add(videoList);
            }

        } catch (RuntimeException re){
            Helper.logEx(getActivity(), TAG, re);
        }
    }

    @Nullable
    private VideoList createVideoList(@Nullable File file) {
        if(file == null)
            return null;

        if(getActivity() == null)
            return null;

        VideoList videoList = new VideoList();
        // A file is temporary when its path contains the external cache directory string; that
        // flag drives the card color, the SD icon and the visibility of the move-to-internal menu
        // item.
        if(file.getAbsolutePath().contains(FileUtils.getExternalCacheDirs(getActivity()))) {
            videoList.setTemporary(true);
        } else {
            videoList.setTemporary(false);
        }
        videoList.setFile(file);

        // Size in megabytes is rounded to two decimals: 5,500,000 bytes times 100 divided by
        // 1,048,576 gives 524.52, which rounds to 525, so 5.25; the #.## pattern drops trailing
        // zeros, giving 5.5 rather than 5.50.
        double file_sizeF = Math.round(file.length() * 100L / 1024d / 1024d) / 100d;
        String file_size = new DecimalFormat("#.##").format(file_sizeF);
        videoList.setVideoSize(file_size + " " + getString(R.string.mb));
        videoList.setMore(R.drawable.ic_more_vert_black_24dp);
        return videoList;
    }

    /**
     * Removes one entry and keeps the view in step: notify the removal, re-splice ads when they
     * are shown, refresh the rows from the position onward, and finally refresh the footer at the
     * new size so its count updates.
     */
    private void removeAt(int position) {
        if(mDataSet == null)
            return;
        if(position < 0 || position > mDataSet.size() - 1)
            return;
        mDataSet.remove(position);
        try {
            notifyItemRemoved(position);
        } catch (Exception e) {
            Helper.logEx(TAG, e);
        }
        if(Singleton.getInstance().mustShowAd()) {
            removeAndInsertNativeAds(false, false);
        }
        try {
            notifyItemRangeChanged(position, mDataSet.size());
        } catch (Exception e) {
            Helper.logEx(TAG, e);
        }
        try {
            notifyItemChanged(mDataSet.size());
        } catch (Exception e) {
            Helper.logEx(TAG, e);
        }
    }

    /**
     * Prepends a newly created video at position 0 unless its path is already listed, then loads
     * its duration; each progress update announces the insertion, re-splices ads or refreshes the
     * footer, and scrolls to the top 250 ms later.
     */
    void addPath(String path) {
        for(VideoList videoList : mDataSet) {
            if(videoList.getFile() !=null && videoList.getFile().getAbsolutePath().equals(path)) {
                if(Helper.isDebug())
                    Alerts.displayAlert(getActivity(), "ScreenAdapter.addPath path already added");
                return;
            }
        }

        mDataSet.add(0, createVideoList(new File(path)));
        if(getActivity() != null) {
            new LoadDurationAsyncTask(getActivity().getApplicationContext(), mDataSet, 0).setPostExecuteListener(new PostExecuteListener() {
                @Override
                public void onProgressUpdate(Integer integer) {
                    notifyItemInserted(integer);
                    if(Singleton.getInstance().mustShowAd()) {
                        removeAndInsertNativeAds(false, false);

                        try {
                            // The range count comes from getItemCount and so includes the footer
                            // row.
                            notifyItemRangeChanged(integer, getItemCount());
                        } catch (Exception e) {
                            Helper.logEx(TAG, e);
                        }
                    } else {
                        try {
                            // Without ads only the footer at position size needs refreshing,
                            // because its video count has changed.
                            notifyItemChanged(mDataSet.size());
                        } catch (Exception e) {
                            Helper.logEx(TAG, e);
                        }
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity()!=null) {
                                getActivity().scrollRecyclerToTop();
                            }
                        }
                    }, 250);
                }

                @Override
                public void onBadFileDeleted(List<Integer> integers) {
                    removeBadFiles(integers);
                }
            }).execute();
        }
    }

    /**
     * Only the duration task started by createData calls this listener, so it fires after full
     * rebuilds but not after addPath.
     */
    public void setPostExecuteListener(PostExecuteListener postExecuteListener) {
        this.postExecuteListener = postExecuteListener;
    }

}

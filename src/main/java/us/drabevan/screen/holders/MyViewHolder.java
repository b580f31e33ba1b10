/*
 * Binds one recorded video to a list cell. bind() fills the card's thumbnail, name, size, duration
 * and resolution views from a RecordVideoBase. It also wires the card and each action button to a
 * ClickableMyViewHolder callback. The card background shows selection, and deleted videos are
 * painted gray. Each callback receives the same record and this holder, and the action buttons are
 * tagged with an ACTION_ code so one listener can dispatch them all.
 */
package us.drabevan.screen.holders;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

import us.drabevan.screen.R;
import us.drabevan.screen.databinding.ListVideoCellBinding;
import us.drabevan.screen.models.RecordVideoBase;

public final class MyViewHolder extends ViewHolderWithFooter {

    /**
     * Action codes passed to ClickableMyViewHolder.onClickAction; the ActionClick annotation
     * restricts arguments to exactly these values.
     */
    public static final int ACTION_PLAY = 1;
    public static final int ACTION_RENAME = 2;
    public static final int ACTION_SHARE = 3;
    public static final int ACTION_TRIM = 4;
    public static final int ACTION_DELETE = 5;
    public static final int ACTION_MORE = 6;
    public static final int ACTION_OPEN_WITH = 7;

    /**
     * Generated binding for the cell layout; every view getter below reads from it.
     */
    private final ListVideoCellBinding binding;
    /**
     * Resolved once in the constructor, so setSelected and setEnabled do no resource lookups on
     * each bind.
     */
    private final int colorBackgroundNormal, colorBackgroundSelected;

    public MyViewHolder(@NonNull ListVideoCellBinding listVideoCellBinding) {
        // The footer sub-cell from the same binding goes to the base class, which controls its
        // visibility and text.
        super(listVideoCellBinding.getRoot(), listVideoCellBinding.footerSubCell);
        this.binding = listVideoCellBinding;
        colorBackgroundNormal = ContextCompat.getColor(itemView.getContext(), R.color.video_background_normal);
        colorBackgroundSelected = ContextCompat.getColor(itemView.getContext(), R.color.video_background_selected);
    }

    /**
     * Sets any background directly; a later setSelected, setEnabled or bind call replaces it.
     */
    public void setColor(@ColorInt int color) {
        getContainer().setCardBackgroundColor(color);
    }

    @SuppressWarnings("unused")
    public void setEnabled(boolean enabled) {
        // Enabling restores the normal color, not the selected one, even if the video is selected.
        getContainer().setCardBackgroundColor(enabled ? colorBackgroundNormal : Color.GRAY);
    }

    public void setSelected(boolean selected) {
        getContainer().setCardBackgroundColor(selected ? colorBackgroundSelected : colorBackgroundNormal);
    }

    /**
     * Holders are reused, so every view and listener is set again on each call. setSelected comes
     * first and resets the background, so a gray from a previously bound deleted video does not
     * carry over.
     */
    public void bind(@NonNull RecordVideoBase recordVideoBase, @NonNull ClickableMyViewHolder clickableMyViewHolder) {
        setSelected(recordVideoBase.isSelected());
        // Runs after setSelected, so a deleted video shows gray even when it is selected.
        if (recordVideoBase.isDeleted()) {
            setEnabled(false);
        }
        // The click result is discarded, while the long-click result is returned to the view and
        // decides whether the long press counts as handled.
        getContainer().setOnClickListener((view) -> clickableMyViewHolder.onClick(recordVideoBase, MyViewHolder.this));
        getContainer().setOnLongClickListener((longClickView) -> clickableMyViewHolder.onLongClick(recordVideoBase, MyViewHolder.this));
        // The SD card icon shows only for videos that are not in internal storage.
        getImageVideoSd().setVisibility(recordVideoBase.isInInternalStorage() ? View.GONE : View.VISIBLE);
        // Thumbnail sources are tried in order: an in-memory bitmap, then a thumbnail file that
        // exists on disk (loaded by URI), then the launcher icon.
        if (recordVideoBase.getThumbnail() != null) {
            getImageVideoThumb().setImageBitmap(recordVideoBase.getThumbnail());
        } else if (recordVideoBase.getThumbnailFile() != null && recordVideoBase.getThumbnailFile().exists()) {
            getImageVideoThumb().setImageURI(Uri.fromFile(recordVideoBase.getThumbnailFile()));
        } else {
            // Set default thumbnail
            getImageVideoThumb().setImageResource(R.mipmap.ic_launcher);
        }
        // Set after the image so that all three sources fill the view, with any overflow cropped.
        getImageVideoThumb().setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The size text is the value formatted with the pattern "#.##", followed by a space and
        // the localized megabyte label.
        String sizeString = recordVideoBase.getVideoSizeAsFormatString("#.##") + " " + itemView.getContext().getString(R.string.mb);
        getTextVideoSize().setText(sizeString);
        getTextVideoName().setText(recordVideoBase.getTitle());
        // Despite its name, colorId holds a resolved color value, not a resource id. Temporary
        // videos take priority. Otherwise a title containing "_Edited", such as "clip_Edited",
        // gets the gray color, and any other title gets the normal one.
        int colorId = recordVideoBase.isTemporary() ? ContextCompat.getColor(itemView.getContext(), R.color.temporary_video_name) :
                (recordVideoBase.getTitle().contains("_Edited") ? ContextCompat.getColor(itemView.getContext(), R.color.gray_video_name) :
                        ContextCompat.getColor(itemView.getContext(), R.color.video_name));
        getTextVideoName().setTextColor(colorId);
        // Duration and resolution are formatted with the device locale; the resolution pattern
        // joins two values with "x".
        getTextVideoLength().setText(recordVideoBase.getVideoDuration(Locale.getDefault(),
                itemView.getContext().getString(R.string.format_video_length)));
        getTextVideoResolution().setText(recordVideoBase.getVideoResolution(Locale.getDefault(), "%sx%s"));
        // Each button gets a content description that includes the video title. Its listener
        // reports the tapped view, the button's ACTION_ code, the record and this holder.
        getButtonPlay().setContentDescription(itemView.getContext().getString(R.string.cd_play_video, recordVideoBase.getTitle()));
        getButtonPlay().setOnClickListener((playView) ->
                clickableMyViewHolder.onClickAction(playView, ACTION_PLAY, recordVideoBase, MyViewHolder.this));
        getButtonRename().setContentDescription(itemView.getContext().getString(R.string.cd_rename_video, recordVideoBase.getTitle()));
        getButtonRename().setOnClickListener((renameView) ->
                clickableMyViewHolder.onClickAction(renameView, ACTION_RENAME, recordVideoBase, MyViewHolder.this));
        getButtonShare().setContentDescription(itemView.getContext().getString(R.string.cd_share_video, recordVideoBase.getTitle()));
        getButtonShare().setOnClickListener((shareView) ->
                clickableMyViewHolder.onClickAction(shareView, ACTION_SHARE, recordVideoBase, MyViewHolder.this));
        // The crop button reports ACTION_TRIM.
        getButtonCrop().setContentDescription(itemView.getContext().getString(R.string.cd_trim_video, recordVideoBase.getTitle()));
        getButtonCrop().setOnClickListener((cropView) ->
                clickableMyViewHolder.onClickAction(cropView, ACTION_TRIM, recordVideoBase, MyViewHolder.this));
        getButtonDelete().setContentDescription(itemView.getContext().getString(R.string.cd_delete_video, recordVideoBase.getTitle()));
        getButtonDelete().setOnClickListener((deleteView) ->
                clickableMyViewHolder.onClickAction(deleteView, ACTION_DELETE, recordVideoBase, MyViewHolder.this));
        getMore().setContentDescription(itemView.getContext().getString(R.string.cd_more_video, recordVideoBase.getTitle()));
        getMore().setOnClickListener((moreView) ->
                clickableMyViewHolder.onClickAction(moreView, ACTION_MORE, recordVideoBase, MyViewHolder.this));
    }

    /**
     * These getters expose the binding's views so callers can adjust the cell outside bind.
     */
    public CardView getContainer() {
        return binding.cardView;
    }

    public AppCompatImageView getImageVideoSd() {
        return binding.imageSdCard;
    }

    public ImageView getImageVideoThumb() {
        return binding.imageVideoThumb;
    }

    public TextView getTextVideoSize() {
        return binding.textVideoSize;
    }

    public TextView getTextVideoName() {
        return binding.textVideoName;
    }

    public TextView getTextVideoResolution() {
        return binding.textVideoResolution;
    }

    public TextView getTextVideoLength() {
        return binding.textVideoLength;
    }

    public AppCompatImageButton getButtonPlay() {
        return binding.buttonPlay;
    }

    public AppCompatImageView getButtonRename() {
        return binding.buttonRenameFile;
    }

    public AppCompatImageView getButtonShare() {
        return binding.buttonShare;
    }

    public AppCompatImageView getButtonCrop() {
        return binding.buttonCrop;
    }


    public AppCompatImageView getButtonDelete() {
        return binding.buttonDelete;
    }

    public AppCompatImageView getMore() {
        return binding.buttonMore;
    }

    /**
     * Exists only in source, so lint can check onClickAction arguments against the ACTION_ codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ACTION_PLAY, ACTION_RENAME, ACTION_SHARE, ACTION_TRIM, ACTION_DELETE, ACTION_MORE, ACTION_OPEN_WITH})
    public @interface ActionClick {
    }

    /**
     * Implemented by the list's owner to react to taps and long presses on the card and to taps on
     * its action buttons.
     */
    public interface ClickableMyViewHolder {
        boolean onClick(RecordVideoBase recordedVideo, MyViewHolder holder);

        boolean onLongClick(RecordVideoBase recordedVideo, MyViewHolder holder);

        void onClickAction(View view, @ActionClick int actionClick, RecordVideoBase recordedVideo, MyViewHolder holder);
    }
}

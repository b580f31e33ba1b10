/*
 * Holds typed references to the views of one list_video_cell tree, including a nested
 * FooterSubCellBinding for the child with id footerSubCell. inflate builds the tree and hands it
 * to bind. bind resolves each child by id and binds the footer child through
 * FooterSubCellBinding.bind before it calls the private constructor. A missing required child
 * stops bind with an exception, so an instance never holds a null field. The root view is stored
 * twice, as rootView and as cardinal, because bind passes the same ConstraintLayout for both.
 */
package us.drabevan.screen.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.CoroutineScopeHelper;

public final class ListVideoCellBinding {
    /**
     * Same object as cardinal. The root must be a ConstraintLayout because bind casts it without
     * checking.
     */
    private final ConstraintLayout rootView;

    public final ConstraintLayout bishop;

    public final androidx.appcompat.widget.AppCompatImageView buttonCrop;

    public final androidx.appcompat.widget.AppCompatImageView buttonDelete;

    public final androidx.appcompat.widget.AppCompatImageView buttonMore;

    public final androidx.appcompat.widget.AppCompatImageButton buttonPlay;

    public final androidx.appcompat.widget.AppCompatImageView buttonRenameFile;

    public final androidx.appcompat.widget.AppCompatImageView buttonShare;

    public final androidx.cardview.widget.CardView cardView;

    /**
     * Not looked up by id: bind sets it to the root view itself.
     */
    public final ConstraintLayout cardinal;

    public final android.widget.FrameLayout flPreview;

    /**
     * A binding rather than a plain view. It is built by handing the child found under id
     * footerSubCell to FooterSubCellBinding.bind.
     */
    public final FooterSubCellBinding footerSubCell;

    public final androidx.appcompat.widget.AppCompatImageView imageSdCard;

    public final ImageView imageVideoThumb;

    public final TextView textVideoLength;

    public final TextView textVideoName;

    public final TextView textVideoResolution;

    public final TextView textVideoSize;

    private ListVideoCellBinding(ConstraintLayout rootView, 
                                 ConstraintLayout bishop,
                                 androidx.appcompat.widget.AppCompatImageView buttonCrop,
                                 androidx.appcompat.widget.AppCompatImageView buttonDelete,
                                 androidx.appcompat.widget.AppCompatImageView buttonMore,
                                 androidx.appcompat.widget.AppCompatImageButton buttonPlay,
                                 androidx.appcompat.widget.AppCompatImageView buttonRenameFile,
                                 androidx.appcompat.widget.AppCompatImageView buttonShare,
                                 androidx.cardview.widget.CardView cardView,
                                 ConstraintLayout cardinal,
                                 android.widget.FrameLayout flPreview, FooterSubCellBinding footerSubCell,
                                 androidx.appcompat.widget.AppCompatImageView imageSdCard,
                                 ImageView imageVideoThumb, TextView textVideoLength, TextView textVideoName,
                                 TextView textVideoResolution, TextView textVideoSize) {
        this.rootView = rootView;
        this.bishop = bishop;
        this.buttonCrop = buttonCrop;
        this.buttonDelete = buttonDelete;
        this.buttonMore = buttonMore;
        this.buttonPlay = buttonPlay;
        this.buttonRenameFile = buttonRenameFile;
        this.buttonShare = buttonShare;
        this.cardView = cardView;
        this.cardinal = cardinal;
        this.flPreview = flPreview;
        this.footerSubCell = footerSubCell;
        this.imageSdCard = imageSdCard;
        this.imageVideoThumb = imageVideoThumb;
        this.textVideoLength = textVideoLength;
        this.textVideoName = textVideoName;
        this.textVideoResolution = textVideoResolution;
        this.textVideoSize = textVideoSize;
    }

    public View getRoot() {
        // Returns the same object as getRootView and cardinal, widened to View.
        return getRootView();
    }

    public ConstraintLayout getRootView() {
        return rootView;
    }

    public static ListVideoCellBinding inflate(android.view.LayoutInflater inflater) {
        // Without a parent, the root is inflated with no container layout params and is not
        // attached.
        return inflate(inflater, null, false);
    }

    public static ListVideoCellBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent,
            boolean attachToParent) {
        // Attach is always false at inflate time. When attachToParent is true the view is added
        // afterwards, which requires a non-null parent.
        android.view.View root = inflater.inflate(us.drabevan.screen.R.layout.list_video_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListVideoCellBinding bind(android.view.View rootView) {
        // Looks up each required child; on the first missing one, reports its id.
        int id;
        // The labeled block lets any failed lookup leave at once for the error path below,
        // skipping the constructor call.
        missingId: {
            id = us.drabevan.screen.R.id.bishop;
            // Lookups run in constructor-parameter order, and id is reassigned before each. For
            // example, if button_crop is absent, id still equals R.id.button_crop when the block
            // is left, and the views after it are never searched.
            ConstraintLayout bishop = (ConstraintLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (bishop == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.button_crop;
            androidx.appcompat.widget.AppCompatImageView buttonCrop = (androidx.appcompat.widget.AppCompatImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (buttonCrop == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.button_delete;
            androidx.appcompat.widget.AppCompatImageView buttonDelete = (androidx.appcompat.widget.AppCompatImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (buttonDelete == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.button_more;
            androidx.appcompat.widget.AppCompatImageView buttonMore = (androidx.appcompat.widget.AppCompatImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (buttonMore == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.button_play;
            androidx.appcompat.widget.AppCompatImageButton buttonPlay = (androidx.appcompat.widget.AppCompatImageButton) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (buttonPlay == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.button_rename_file;
            androidx.appcompat.widget.AppCompatImageView buttonRenameFile = (androidx.appcompat.widget.AppCompatImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (buttonRenameFile == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.button_share;
            androidx.appcompat.widget.AppCompatImageView buttonShare = (androidx.appcompat.widget.AppCompatImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (buttonShare == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.cardView;
            androidx.cardview.widget.CardView cardView = (androidx.cardview.widget.CardView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (cardView == null) {
                break missingId;
            }

            // This step cannot fail the missing-view check and leaves id unchanged. A root that is
            // not a ConstraintLayout throws ClassCastException here, after the first eight lookups
            // have already succeeded.
            ConstraintLayout cardinal = (ConstraintLayout) rootView;

            id = us.drabevan.screen.R.id.fl_preview;
            android.widget.FrameLayout flPreview = (android.widget.FrameLayout) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (flPreview == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.footerSubCell;
            // Kept as a plain View because it is passed to the nested binding instead of being
            // cast to a widget type.
            View footerSubCell = CoroutineScopeHelper.findChildViewById(id, rootView);
            if (footerSubCell == null) {
                break missingId;
            }
            // Runs only after the container view was found. Any exception thrown by the nested
            // bind is not caught here and leaves this method directly, without the message built
            // below.
            FooterSubCellBinding binding_footerSubCell = FooterSubCellBinding.bind(footerSubCell);

            id = us.drabevan.screen.R.id.image_sd_card;
            androidx.appcompat.widget.AppCompatImageView imageSdCard = (androidx.appcompat.widget.AppCompatImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (imageSdCard == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.image_video_thumb;
            ImageView imageVideoThumb = (ImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (imageVideoThumb == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.text_video_length;
            TextView textVideoLength = (TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (textVideoLength == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.text_video_name;
            TextView textVideoName = (TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (textVideoName == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.text_video_resolution;
            TextView textVideoResolution = (TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (textVideoResolution == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.text_video_size;
            TextView textVideoSize = (TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (textVideoSize == null) {
                break missingId;
            }

            // cardinal is passed twice: first as the stored root, then as the public cardinal
            // field.
            return new ListVideoCellBinding(cardinal, bishop, buttonCrop, buttonDelete,
                    buttonMore, buttonPlay, buttonRenameFile, buttonShare, cardView, cardinal, flPreview,
                    binding_footerSubCell, imageSdCard, imageVideoThumb, textVideoLength, textVideoName,
                    textVideoResolution, textVideoSize);
        }
        // For example, a cell without the size label gives "Missing required view with ID:
        // us.drabevan.screen:id/text_video_size".
        String missingId = rootView.getResources().getResourceName(id);
        // Reached only by a break, so id holds the id whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

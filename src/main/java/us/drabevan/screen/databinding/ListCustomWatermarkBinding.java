/*
 * Wraps one inflated list_custom_watermark tree and exposes its two image buttons, icon image and
 * file-name text as typed fields, so callers do not repeat id lookups. Both inflate overloads end
 * in bind, which resolves every child by id from the given root and only then calls the private
 * constructor. A tree lacking any of those children makes bind throw instead of returning a partly
 * filled object, so every public field of an instance is non-null.
 */
package us.drabevan.screen.databinding;

import unnamed.CoroutineScopeHelper;

public final class ListCustomWatermarkBinding {
    /**
     * Root of the bound tree. bind casts the passed view to LinearLayout without checking, so a
     * root of another type fails with ClassCastException.
     */
    private final android.widget.LinearLayout rootView;

    public final androidx.appcompat.widget.AppCompatImageButton buttonDeleteCustomWatermark;

    public final androidx.appcompat.widget.AppCompatImageButton buttonEditCustomWatermark;

    public final androidx.appcompat.widget.AppCompatImageView imageViewCustomWatermarkIcon;

    public final androidx.appcompat.widget.AppCompatTextView textViewFileName;

    private ListCustomWatermarkBinding(android.widget.LinearLayout rootView, 
                                       androidx.appcompat.widget.AppCompatImageButton buttonDeleteCustomWatermark,
                                       androidx.appcompat.widget.AppCompatImageButton buttonEditCustomWatermark,
                                       androidx.appcompat.widget.AppCompatImageView imageViewCustomWatermarkIcon,
                                       androidx.appcompat.widget.AppCompatTextView textViewFileName) {
        this.rootView = rootView;
        this.buttonDeleteCustomWatermark = buttonDeleteCustomWatermark;
        this.buttonEditCustomWatermark = buttonEditCustomWatermark;
        this.imageViewCustomWatermarkIcon = imageViewCustomWatermarkIcon;
        this.textViewFileName = textViewFileName;
    }

    public android.view.View getRoot() {
        // Returns the same object as getRootView, widened to View.
        return getRootView();
    }

    public android.widget.LinearLayout getRootView() {
        return rootView;
    }

    /**
     * With no parent, the root gets no layout params from a container and is attached nowhere.
     */
    public static ListCustomWatermarkBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ListCustomWatermarkBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false and adding the view by hand means the parent only
        // supplies layout params. A true attachToParent needs a non-null parent, because addView
        // is then called on it.
        android.view.View root = inflater.inflate(us.drabevan.screen.R.layout.list_custom_watermark, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListCustomWatermarkBinding bind(android.view.View rootView) {
        // Looks up each required child; on the first missing one, reports its id.
        int id;
        // Each failed lookup jumps straight past the return to the error path. id is reassigned
        // before every lookup, so it always names the lookup that just failed and the message
        // reports the first missing view in field order.
        missingId: {
            id = us.drabevan.screen.R.id.button_delete_custom_watermark;
            androidx.appcompat.widget.AppCompatImageButton buttonDeleteCustomWatermark = (androidx.appcompat.widget.AppCompatImageButton) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (buttonDeleteCustomWatermark == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.button_edit_custom_watermark;
            androidx.appcompat.widget.AppCompatImageButton buttonEditCustomWatermark = (androidx.appcompat.widget.AppCompatImageButton) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (buttonEditCustomWatermark == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.image_view_custom_watermark_icon;
            androidx.appcompat.widget.AppCompatImageView imageViewCustomWatermarkIcon = (androidx.appcompat.widget.AppCompatImageView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (imageViewCustomWatermarkIcon == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.text_view_file_name;
            androidx.appcompat.widget.AppCompatTextView textViewFileName = (androidx.appcompat.widget.AppCompatTextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (textViewFileName == null) {
                break missingId;
            }

            // Reached only when all four lookups returned non-null.
            return new ListCustomWatermarkBinding((android.widget.LinearLayout) rootView, buttonDeleteCustomWatermark,
                    buttonEditCustomWatermark, imageViewCustomWatermarkIcon, textViewFileName);
        }
        // For example, a layout without the file-name view gives "Missing required view with ID:
        // us.drabevan.screen:id/text_view_file_name".
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is an unchecked exception carrying the resolved resource name. Nothing here
        // catches it, so it also leaves both inflate overloads.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the list_video_footer tree. inflate creates the views, and bind looks up the two text
 * views by id, returning a binding only when both exist and throwing otherwise. Fields are final
 * and set once by the private constructor, which only bind calls.
 */
package us.drabevan.screen.databinding;

import unnamed.CoroutineScopeHelper;

public final class ListVideoFooterBinding {
    /**
     * bind casts the passed root to LinearLayout unchecked, so any other root type fails with
     * ClassCastException.
     */
    private final android.widget.LinearLayout rootView;

    public final android.widget.TextView tvListVideoFooter;

    public final android.widget.TextView tvListVideoFooterAvailableSpace;

    private ListVideoFooterBinding(android.widget.LinearLayout rootView, 
                                   android.widget.TextView tvListVideoFooter,
                                   android.widget.TextView tvListVideoFooterAvailableSpace) {
        this.rootView = rootView;
        this.tvListVideoFooter = tvListVideoFooter;
        this.tvListVideoFooterAvailableSpace = tvListVideoFooterAvailableSpace;
    }

    public android.view.View getRoot() {
        return getRootView();
    }

    public android.widget.LinearLayout getRootView() {
        return rootView;
    }

    public static ListVideoFooterBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ListVideoFooterBinding inflate(android.view.LayoutInflater inflater,
            android.view.ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only. The view is added afterwards when attachToParent
        // is true, which then needs a non-null parent.
        android.view.View root = inflater.inflate(us.drabevan.screen.R.layout.list_video_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListVideoFooterBinding bind(android.view.View rootView) {
        // Looks up each required child; on the first missing one, reports its id.
        int id;
        // Only the first missing view is reported. If both text views are absent, the message
        // names tv_list_video_footer, because its lookup runs first.
        missingId: {
            id = us.drabevan.screen.R.id.tv_list_video_footer;
            android.widget.TextView tvListVideoFooter = (android.widget.TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (tvListVideoFooter == null) {
                break missingId;
            }

            id = us.drabevan.screen.R.id.tv_list_video_footer_available_space;
            android.widget.TextView tvListVideoFooterAvailableSpace = (android.widget.TextView) CoroutineScopeHelper.findChildViewById(id, rootView);
            if (tvListVideoFooterAvailableSpace == null) {
                break missingId;
            }

            // Reached only when both lookups returned non-null.
            return new ListVideoFooterBinding((android.widget.LinearLayout) rootView, tvListVideoFooter,
                    tvListVideoFooterAvailableSpace);
        }
        // If only the available-space text is absent, the message reads "Missing required view
        // with ID: us.drabevan.screen:id/tv_list_video_footer_available_space".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Holds the footer text view of a list row and accepts a null row view.
 */
package us.drabevan.screen.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import us.drabevan.screen.R;

public class FooterViewHolder extends BaseViewHolder {
    public final TextView tvListVideoFooter;

    public FooterViewHolder(@Nullable View view) {
        super(view);
        // Without a view, the final field must still be assigned, so it is set to null and callers
        // must check it.
        if (view != null) {
            tvListVideoFooter = view.findViewById(R.id.tv_list_video_footer);
        } else {
            tvListVideoFooter = null;
        }
    }
}

/*
 * Row holder that looks up the footer text view in the item layout; the secondary text view is
 * always null.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import us.drabevan.screen.R;

public class VideoFooterViewHolder extends SimpleViewHolder {
    public final TextView footerView, secondaryView;
    public VideoFooterViewHolder(View itemView) {
        super(itemView);
        footerView = itemView.findViewById(R.id.tv_list_video_footer);
        secondaryView = null;
    }
}

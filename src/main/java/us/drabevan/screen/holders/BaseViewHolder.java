package us.drabevan.screen.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Common supertype for the video, ad and footer holders in this package.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }
}

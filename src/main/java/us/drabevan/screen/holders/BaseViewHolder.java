/*
 * Common RecyclerView holder base that the ad, local-ad and footer holders extend.
 */
package us.drabevan.screen.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }
}

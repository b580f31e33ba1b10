/*
 * Base list-cell holder that carries a footer sub-cell and shows or hides it on request. When the
 * footer is shown and Helper.isDebug() is true, its text view reports free and total storage from
 * FreeSpace. Each value is divided by 1024 and formatted to one decimal place.
 */
package us.drabevan.screen.holders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import us.drabevan.screen.R;
import us.drabevan.screen.databinding.FooterSubCellBinding;
import us.drabevan.screen.helpers.FreeSpace;
import us.drabevan.screen.helpers.Helper;

public class ViewHolderWithFooter extends RecyclerView.ViewHolder {

    private final FooterSubCellBinding footerView;

    public ViewHolderWithFooter(View itemView, FooterSubCellBinding footerView) {
        super(itemView);
        this.footerView = footerView;
    }

    /**
     * Hiding returns early and leaves the space text as it was. The space line is filled only when
     * its layout params are LinearLayout params, the context is present and Helper.isDebug()
     * holds. Otherwise the footer is shown without updating that line.
     */
    public final void showFooter(boolean show, int videoCount) {
        if (!show) {
            footerView.getRoot().setVisibility(View.GONE);
            return;
        }
        footerView.getRoot().setVisibility(View.VISIBLE);
        if (Helper.instanceOf(footerView.tvListVideoFooterAvailableSpace.getLayoutParams(), LinearLayout.LayoutParams.class)) {
            Context context = footerView.getRoot().getContext();
            if (context != null && Helper.isDebug()) {
                // "#0.0" always gives one decimal place and at least one integer digit, using the
                // default locale's separator. For example, 512 / 1024 gives "0.5" and 3072 / 1024
                // gives "3.0".
                NumberFormat formatter = new DecimalFormat("#0.0");
                double totalSpace = FreeSpace.getTotalSpace();
                double freeSpace = FreeSpace.getFreeSpace();
                String valueStrTotalSpace = formatter.format(totalSpace / 1024);
                String valueStrFreeSpace = formatter.format(freeSpace / 1024);
                // The free_space string takes the free value first, then the total.
                footerView.tvListVideoFooterAvailableSpace.setText(
                        footerView.getRoot().getContext().getString(R.string.free_space, valueStrFreeSpace, valueStrTotalSpace)
                );
                footerView.tvListVideoFooterAvailableSpace.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Passes a trim-video request for its item to the adapter.
 */
package unnamed;

import android.view.View;

import us.drabevan.screen.R;

public class TrimVideoClickListener implements ClickAction {
  public final ScreenAdapter adapter;
  public final BaseItem item;
  public final ItemHolder holder;

  public TrimVideoClickListener(final ScreenAdapter adapter_, final BaseItem item_, final ItemHolder holder_) {
    super();
    adapter = adapter_;
    item = item_;
    holder = holder_;
  }

  @Override
  public void onClick(final View v) {
    // The position is read at click time, so it follows moves made since the row was bound; it can
    // be RecyclerView.NO_POSITION.
    adapter.onItemAction(R.string.cd_trim_video, item, holder.getAdapterPosition());
  }
}

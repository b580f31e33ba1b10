/*
 * Toggles one item's selection when its row is clicked, recolouring the row and keeping the
 * adapter's pending list and its listener in step with the choice.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SelectItemClickListener implements View.OnClickListener {
  public final ScreenAdapter adapter;
  public final BaseItem item;
  public final RecyclerView.ViewHolder holder;

  public SelectItemClickListener(final ScreenAdapter adapter_, final BaseItem item_, final RecyclerView.ViewHolder holder_) {
    super();
    adapter = adapter_;
    item = item_;
    holder = holder_;
  }

  @Override
  public void onClick(final View v) {
    // Clicks do nothing unless at least one item is already pending, so this only extends or
    // shrinks an existing selection.
    if (adapter.pendingItems == null || adapter.pendingItems.size() < 1)
      return;
    item.selected = !item.selected;
    holder.itemView.setBackgroundColor(item.selected ? Color.rgb(222, 217, 226) : Color.WHITE);
    if (item.selected) {
      // The new count is reported only when add reports a change.
      if (adapter.pendingItems.add(item))
        adapter.adapterListener.onSelectionChanged(adapter.pendingItems.size());
    } else {
      // Only the first matching entry is removed.
      final int index = adapter.pendingItems.indexOf(item);
      if (index >= 0) {
        adapter.pendingItems.remove(index);
        // The cleared callback fires only once the last pending item is removed. Other removals
        // send the new count.
        if (adapter.pendingItems.isEmpty())
          adapter.adapterListener.onSelectionCleared();
        else
          adapter.adapterListener.onSelectionChanged(adapter.pendingItems.size());
      }
    }
  }
}

/*
 * Toggles an item's selection on long press, tinting its row and keeping the owning adapter's
 * pending list and its listener in step. Non-selectable items only call markStartTime and return
 * false, leaving the long click unconsumed; every other press is consumed. The pending list is
 * created on the first selection.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectionLongClickListener implements View.OnLongClickListener {
  public final RecyclerView.ViewHolder holder;
  public final BaseItem item;
  public final ScreenAdapter owner;

  public SelectionLongClickListener(ScreenAdapter owner, BaseItem item, RecyclerView.ViewHolder holder) {
    this.owner = owner;
    this.item = item;
    this.holder = holder;
  }

  @Override
  public boolean onLongClick(View v) {
    if (!item.isSelectable()) {
      ScreenRecorderHelper.markStartTime();
      return false;
    }

    item.selected = !item.selected;
    // Selected rows get a light grey-violet tint; deselected rows go back to white.
    int targetColor = item.selected ? Color.rgb(222, 217, 226) : Color.WHITE;
    holder.itemView.setBackgroundColor(targetColor);

    if (item.selected) {
      if (owner.pendingItems == null) {
        owner.pendingItems = new ArrayList<>();
      }
      if (owner.pendingItems.add(item)) {
        owner.adapterListener.onSelectionCountChanged(owner.pendingItems.size());
      }
    } else {
      // A removal reports a cleared selection when it empties the list; other removals report the new count.
      List<BaseItem> pendingItems = owner.pendingItems;
      if (pendingItems != null) {
        int index = pendingItems.indexOf(item);
        // Deselecting an item that is not in the list only changes its colour and fires no
        // callback.
        if (index >= 0) {
          owner.pendingItems.remove(index);
          if (owner.pendingItems.isEmpty()) {
            owner.adapterListener.onSelectionCleared();
          } else {
            owner.adapterListener.onSelectionCountChanged(owner.pendingItems.size());
          }
        }
      }
    }
    return true;
  }
}

/*
 * Finishes every queued removal in one batch, then empties the batch and drops it from the
 * animator's pending removals list.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

public class RemoveAnimationRunner implements Runnable {

    public final ItemAnimator animator;
    public final ArrayList viewHolders;

    public RemoveAnimationRunner(ItemAnimator itemAnimator, ArrayList arrayList) {
        this.animator = itemAnimator;
        this.viewHolders = arrayList;
    }

    @Override
    public void run() {
        Iterator it = this.viewHolders.iterator();
        while (it.hasNext()) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) it.next();
            this.animator.finishRemoval(holder);
        }
        this.viewHolders.clear();
        this.animator.pendingRemovals.remove(this.viewHolders);
    }
}

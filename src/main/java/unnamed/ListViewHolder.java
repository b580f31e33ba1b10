/*
 * Wraps a ListView, giving it to the base class and keeping a typed reference.
 */
package unnamed;

import android.widget.ListView;

public class ListViewHolder extends ListViewBase {

    public final ListView listView;

    public ListViewHolder(ListView listView) {
        super(listView);
        this.listView = listView;
    }
}

/*
 * Scrolls the main activity's list back to the top when run, and does nothing if the adapter's
 * context is not a MainActivity.
 */
package unnamed;

public class RefreshRunnable implements Runnable
{
    public RefreshRunnable(ScreenAdapter adapter)
    {
        this.adapter = adapter;
    }
    @Override
    public void run()
    {
        if (adapter.getMainActivity() != null)
        {
            adapter.getMainActivity().scrollRecyclerToTop();
        }
    }
    public final ScreenAdapter adapter;
}

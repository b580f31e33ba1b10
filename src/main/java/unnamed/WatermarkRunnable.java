/*
 * Runs when the save button of the watermark dialog is pressed: it loads the recording preferences
 * and hands them to WatermarkCallback along with this adapter, item and image file.
 */
package unnamed;

import java.io.File;

import us.drabevan.screen.R;

public class WatermarkRunnable implements Runnable
{
    public WatermarkRunnable(ScreenAdapter adapter, BaseItem item, File file)
    {
        this.adapter = adapter;
        this.item = item;
        this.file = file;
    }

    @Override
    public void run()
    {
        // Shows a toast instead of starting when Utils.isPremiumUnlocked returns true.
        if(Utils.isPremiumUnlocked())
        {
            Utils.showShortToastRes(adapter.context, R.string.stop_recording_to_unlock_feature);
            return;
        }
        AdUtils.loadPreferences(adapter.getMainActivity(), new WatermarkCallback(this));
    }

    public final ScreenAdapter adapter;
    public final BaseItem item;
    public final File file;
}

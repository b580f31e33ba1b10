package us.drabevan.screen.interfaces;

import android.graphics.Bitmap;

/**
 * What the recordings list fragment and its adapter ask of the activity that hosts them.
 */
public interface Bridge {
	public void playVideo(String path);
	public void openScreenshot(String path);
	public void launchShareIntent(String path);
	public void showBuyDialog();
	public void showInterstitial();
	public Bitmap getVideoThumbnail(String path);
	public Bitmap getImageThumbnail(String path);
}

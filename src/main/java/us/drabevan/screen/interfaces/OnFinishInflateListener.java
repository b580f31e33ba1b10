/*
 * Callback that receives an int id when an inflate step finishes.
 */
package us.drabevan.screen.interfaces;

public interface OnFinishInflateListener {
	public void onFinishInflate(int id);
}

package us.drabevan.screen.beans;

import android.graphics.Bitmap;

/**
 * One file of the recordings folder as a list row: a video or a screenshot, with its preview and
 * size label.
 */
public class RecycleVideoItem {
	public enum FileType {
		VIDEO, IMAGE
	}

	private final FileType mType;
	private final String mPath;
	private final String mName;
	private final Bitmap mPreview;
	private final String mSize;

	public RecycleVideoItem(FileType type, String path, String name, Bitmap preview, String size) {
		mType = type;
		mPath = path;
		mName = name;
		mPreview = preview;
		mSize = size;
	}

	public FileType getType() {
		return mType;
	}

	public String getPath() {
		return mPath;
	}

	public String getName() {
		return mName;
	}

	public Bitmap getPreview() {
		return mPreview;
	}

	public String getSize() {
		return mSize;
	}
}

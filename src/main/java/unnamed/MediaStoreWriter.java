/*
 * Creates video entries in the Android MediaStore and opens them for writing, or opens existing
 * content Uris read-only. openOutput inserts an MP4 record under Movies/RecScreenRecorder, flagged
 * pending if asked. It keeps the resolver, values, uri and ParcelFileDescriptor in public fields,
 * so they stay reachable after the call.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaStoreWriter {
  private static final String MIME_TYPE = "video/mp4";
  private static final String RELATIVE_PATH = Environment.DIRECTORY_MOVIES + File.separator + "RecScreenRecorder" + File.separator;
  public ParcelFileDescriptor pfd;
  public ContentResolver resolver;
  public String relativePath = Environment.DIRECTORY_MOVIES + File.separator + "RecScreenRecorder";
  public ContentValues values;
  public boolean pending;
  public Uri uri;

  public MediaStoreWriter() {

  }

  public static ParcelFileDescriptor openFileDescriptor2(Context context, Uri uri) throws FileNotFoundException {
    // Opens the Uri read-only. The caller owns the returned descriptor and must close it.
    return context.getContentResolver().openFileDescriptor(uri, "r");
  }

  /**
   * Checks that the Uri can be read by opening an asset descriptor and closing it at once. A null
   * context, a FileNotFoundException or a null result all give false.
   */
  public static boolean canOpen(Context context, Uri uri) {
    if (context == null) {
      return false;
    }

    AssetFileDescriptor afd;
    ContentResolver resolver =  context.getContentResolver();
    try {
      afd = resolver.openAssetFileDescriptor(uri, "r");
    } catch (FileNotFoundException e) {
      return false;
    }
    if (afd == null) {
      return false;
    }
    try {
      afd.close();
    } catch (IOException e) {
      // No reason to throw here.
    }
    return true;
  }

  public FileDescriptor openOutput(String displayName, Context context, boolean pending) throws IOException {
    resolver = context.getContentResolver();

    values = new ContentValues();
    values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
    values.put(MediaStore.Video.Media.MIME_TYPE, MIME_TYPE);
    values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
    // While IS_PENDING is 1, MediaStore keeps the item hidden from other apps until the flag is
    // cleared.
    this.pending = pending;
    if (pending) {
      values.put(MediaStore.Video.Media.IS_PENDING, 1);
    }

    Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    // A null Uri means the provider refused the insert, which is reported as an IOException.
    uri = resolver.insert(collection, values);
    if (uri == null) {
      throw new IOException("Failed to create new MediaStore record.");
    }

    // The returned FileDescriptor belongs to pfd, so closing pfd invalidates it. If no descriptor
    // comes back, null is returned but the inserted record remains.
    pfd = resolver.openFileDescriptor(uri, "w", null);
    return pfd != null ? pfd.getFileDescriptor() : null;
  }
}

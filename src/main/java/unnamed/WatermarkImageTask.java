/*
 * Imports a user-picked image as the custom watermark on a background thread. doInBackground turns
 * a content uri into a cache copy or takes a file uri's path, checks by file name that it is an
 * image, records its name, decodes it and rewrites it as PNG into the file from
 * ScreenRecorderHelper.getUploadedWatermarkFile. onPreExecute sets the shared watermarkBusy flag,
 * signals the service busy and shows progress; onPostExecute and onCancelled undo all three, and
 * onCancelled also deletes any written file. Results carry status 0 with the file on success,
 * status 1 with no file on failure, or are null when cancelled or given unusable input.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

import us.drabevan.screen.R;

public class WatermarkImageTask extends AsyncTaskBase<Void, Void, WatermarkImageTask.WatermarkResult> {
    public final Uri fileUri;

    public WatermarkImageTask(Context context, Uri uri, AsyncTaskBase.FileMoveListener<WatermarkResult> callback) {
        super(context);
        this.listener = callback;
        this.fileUri = uri;
    }

    @Override
    public WatermarkResult doInBackground(Void... unused) {
        // Cancellation, a null uri or a uri without a scheme yields a null result rather than a
        // failure status.
        if (isCancelled() || this.fileUri == null || this.fileUri.getScheme() == null) {
            return null;
        }
        MathUtils.newStringBuilder("File Uri: ").append(this.fileUri.toString()).toString();
        String path = "";
        Context context = getContext();
        // Content uris have no direct file path, so the stream is copied into the cache directory
        // under the document's name and that copy is used.
        if (this.fileUri.getScheme().equals("content")) {
            Uri uri = this.fileUri;
            String res = null;
            if (context != null && uri != null) {
                if (uri.getScheme() != null && uri.getScheme().equals("content")) {
                    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                // The provider's display name is preferred as the cache file name.
                                res = cursor.getString(cursor.getColumnIndex("_display_name"));
                            }
                        } catch (Throwable th) {
                            try {
                                cursor.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            // Close failures are attached as suppressed so the original error is
                            // the one rethrown.
                            throw th;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Without a display name, use the last segment of the uri path
                if (res == null && (res = uri.getPath()) != null) {
                    // 47 is the character '/', so "/document/image.png" becomes "image.png".
                    int lastIndexOf = res.lastIndexOf(47);
                    if (lastIndexOf != -1) {
                        res = res.substring(lastIndexOf + 1);
                    }
                }
            }
            if (res != null) {
                // getName drops any directory parts, so a name like "a/../b.png" cannot place the
                // copy outside the cache directory.
                res = new File(res).getName();
            }
            // Empty, "." and ".." names are rejected because they would point at the cache
            // directory itself or its parent.
            if (res != null && !res.isEmpty() && !res.equals(".") && !res.equals("..")) {
                File tmpFile = new File(context.getCacheDir(), res);
                try (InputStream openInputStream = context.getContentResolver().openInputStream(this.fileUri)) {
                    ScreenRecorderHelper.copyStreamToFile(context, openInputStream, tmpFile);
                    if (tmpFile.exists()) {
                        path = tmpFile.getAbsolutePath();
                    }
                } catch (Throwable th) {
                    // A failed open or copy reports status 1 without throwing out of the task.
                    return new WatermarkResult(1, null);
                }
            } else {
                return new WatermarkResult(1, null);
            }
        } else if (this.fileUri.getScheme().equals("file")) {
            Uri uri2 = this.fileUri;
            if ("content".equalsIgnoreCase(uri2.getScheme())) {
                path = null;
                try {
                    Cursor cursor2 = context.getContentResolver().query(uri2, new String[]{"_data"}, null, null, null);
                    if (cursor2 != null) {
                        int columnIndexOrThrow = cursor2.getColumnIndexOrThrow("_data");
                        if (cursor2.moveToFirst()) {
                            path = cursor2.getString(columnIndexOrThrow);
                        }
                        cursor2.close();
                    }
                } catch (Exception e) {
                    ScreenRecorderHelper.logError("ursdebug", e);
                }
            } else if ("file".equalsIgnoreCase(uri2.getScheme())) {
                // For file uris the uri's own path is read directly, with no copy.
                path = uri2.getPath();
            } else {
                path = null;
            }
        }
        if (path != null) {
            // The type is guessed only from the name's extension: "logo.png" gives "image/png" and
            // passes, while "notes.txt" falls through to status 1.
            String guessContentTypeFromName = URLConnection.guessContentTypeFromName(path);
            if (guessContentTypeFromName != null && guessContentTypeFromName.startsWith("image")) {
                File file = new File(path);
                // No destination file means a null result, not status 1.
                File uploadedWatermarkFile = ScreenRecorderHelper.getUploadedWatermarkFile(context, file.getName());
                if (uploadedWatermarkFile == null) {
                    return null;
                }
                // The watermark name is recorded before decoding, so it is already set even if
                // decoding or writing fails afterwards.
                AdUtils.setCustomWatermarkName(context,
                        R.string.settings_key_custom_watermark_current, file.getName());
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                } catch (Throwable e) {
                    ScreenRecorderHelper.logError("ursdebug", e);
                }
                if (fileInputStream == null) {
                    return null;
                }
                Bitmap decodeStream = null;
                // try-with-resources closes the source stream on every path, including the early
                // return on cancellation.
                try (FileInputStream sourceStream = fileInputStream) {
                    if (isCancelled()) {
                        return null;
                    }
                    decodeStream = BitmapFactory.decodeStream(sourceStream);
                } catch (Throwable e) {
                    ScreenRecorderHelper.logError("ursdebug", e);
                }
                // BitmapFactory returns null for data it cannot decode, which is reported as
                // status 1.
                if (decodeStream == null) {
                    return new WatermarkResult(1, null);
                }
                boolean written = false;
                try (FileOutputStream fileOutputStream = new FileOutputStream(uploadedWatermarkFile)) {
                    // The decoded bitmap is re-encoded as PNG regardless of its source format.
                    written = decodeStream.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                } catch (Throwable th) {
                    written = false;
                    ScreenRecorderHelper.logError("ursdebug", th);
                    th.printStackTrace();
                }
                if (!written) {
                    // A partial or failed output file is removed so no broken watermark remains.
                    uploadedWatermarkFile.delete();
                    return new WatermarkResult(1, null);
                }
                return new WatermarkResult(0, uploadedWatermarkFile);
            }
        }
        return new WatermarkResult(1, null);
    }

    @Override
    public void onCancelled(WatermarkResult watermarkResult) {
        sendServiceAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_SHOW_NOTIFICATION_WITH_AUDIO");
        hideProgress();
        AppSettings.getInstance().watermarkBusy = false;
        // A result written before cancellation is deleted; a failed delete is only logged.
        if (watermarkResult != null && watermarkResult.file != null && watermarkResult.file.exists() && !watermarkResult.file.delete()) {
            ScreenRecorderHelper.logDebug("Can't delete canceled watermark");
        }
        super.onCancelled(watermarkResult);
    }

    @Override
    public void onPostExecute(WatermarkResult watermarkResult) {
        sendServiceAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_SHOW_NOTIFICATION_WITH_AUDIO");
        hideProgress();
        // Cleared here and in onCancelled so the busy flag set in onPreExecute never stays set
        // after the task ends.
        AppSettings.getInstance().watermarkBusy = false;
        super.onPostExecute(watermarkResult);
    }

    @Override
    public void onPreExecute() {
        // Set before the background work starts so other code sees the import as in progress.
        AppSettings.getInstance().watermarkBusy = true;
        sendServiceAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_BUSY");
        showProgress(R.string.watermark_image_load);
        super.onPreExecute();
    }

    /**
     * status 0 pairs with the written PNG file; status 1 always has a null file.
     */
    public class WatermarkResult {
        public int status;
        public File file;

        public WatermarkResult(int status, File file) {
            this.status = status;
            this.file = file;
        }
    }
}

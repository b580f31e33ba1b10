/*
 * Copies an image chosen by URI into the app's uploaded-watermark file as PNG and reports the
 * outcome as a ResultData status plus the file. A URI without a scheme, an unresolvable file name,
 * a non-image MIME type or no target file gives FAILED_WRONG_FILE_TYPE. IO and null-pointer
 * failures are reported through ErrorReporter and give UNKNOWN_ERROR. An image type also stores
 * the sanitized source name as the current custom watermark preference.
 */
package us.drabevan.screen.coroutineTasks;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.io.CloseableKt;
import unnamed.ErrorReporter;
import kotlin.jvm.internal.Intrinsics;
import unnamed.StringUtils;
import unnamed.UiTaskListener;

import us.drabevan.screen.R;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.utils.FileUtils;

/**
 * Loads an image from the given uri and saves it as PNG to the uploaded watermark file.
 */
public class LoadWatermarkFileCoroutineTask implements UiTaskListener<LoadWatermarkFileCoroutineTask.ResultData> {

    private final Context context;
    private final Uri uri;

    public LoadWatermarkFileCoroutineTask(Context context, Uri uri) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uri, "uri");
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void onPreExecuteOnUI() {
    }

    @Override
    public ResultData onDoingJob() {
        if (uri.getScheme() == null) {
            return new ResultData(ResultData.Status.FAILED_WRONG_FILE_TYPE, null);
        } else {
            String srcFileName = FileUtils.getFileName(context, uri);
            if (srcFileName == null) {
                return new ResultData(ResultData.Status.FAILED_WRONG_FILE_TYPE, null);
            } else {
                ContentResolver contentResolver = context.getContentResolver();

                try {
                    InputStream inputStream = contentResolver.openInputStream(uri);
                    ResultData result;

                    try {
                        String mimeType;
                        // File URIs get their type from the extension in the URL; other schemes
                        // ask the content resolver.
                        if (Intrinsics.areEqual(uri.getScheme(), "file")) {
                            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                            mimeType = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
                        } else {
                            mimeType = contentResolver.getType(uri);
                        }

                        // Any image subtype passes, e.g. image/jpeg or image/png.
                        if (mimeType != null && StringUtils.startsWith(mimeType, "image", false)) {
                            // Dots become underscores, e.g. logo.v2.png gives logo_v2_png, and
                            // that name serves as both the preference value and the target file
                            // name. The preference is written before the target file is resolved
                            // or written.
                            PreferenceHelper.putString(context, R.string.settings_key_custom_watermark_current, StringUtils.replace(srcFileName, '.', '_'));
                            File watermarkFile = FileUtils.getFileWatermarkUploaded(context, StringUtils.replace(srcFileName, '.', '_'));
                            if (watermarkFile != null) {
                                FileOutputStream outputStream = new FileOutputStream(watermarkFile);

                                try {
                                    // The decoded image is rewritten as PNG whatever its source
                                    // format, and PNG ignores the quality value because it is
                                    // lossless. Undecodable data makes decodeStream return null,
                                    // so compress throws a NullPointerException, which ends as
                                    // UNKNOWN_ERROR.
                                    BitmapFactory.decodeStream(inputStream).compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                } catch (Throwable throwable) {
                                    // Closes the output with the pending error attached, then
                                    // rethrows, as Kotlin's use does.
                                    CloseableKt.closeFinally(outputStream, throwable);
                                    throw throwable;
                                }

                                CloseableKt.closeFinally(outputStream, null);
                                result = new ResultData(ResultData.Status.SUCCESS, watermarkFile);
                            } else {
                                result = new ResultData(ResultData.Status.FAILED_WRONG_FILE_TYPE, null);
                            }
                        } else {
                            result = new ResultData(ResultData.Status.FAILED_WRONG_FILE_TYPE, null);
                        }
                    } catch (Throwable throwable) {
                        // Same for the input stream; a rethrown IOException or
                        // NullPointerException reaches the handlers below, and any other throwable
                        // propagates.
                        CloseableKt.closeFinally(inputStream, throwable);
                        throw throwable;
                    }

                    CloseableKt.closeFinally(inputStream, null);
                    return result;
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().reportException(e);

                    return new ResultData(ResultData.Status.UNKNOWN_ERROR, null);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().reportException(e);

                    return new ResultData(ResultData.Status.UNKNOWN_ERROR, null);
                }
            }
        }
    }

    @Override
    public void onPostExecuteOnUI(ResultData result) {
        Intrinsics.checkNotNullParameter(result, "result");
    }


    /**
     * Outcome of one load; the file is set only with SUCCESS.
     */
    public static final class ResultData {

        private final Status status;

        private final File file;

        public ResultData(Status status, File file) {
            Intrinsics.checkNotNullParameter(status, "status");
            this.status = status;
            this.file = file;
        }

        public final Status getStatus() {
            return this.status;
        }

        public final File getFile() {
            return this.file;
        }

        public enum Status {
            SUCCESS, FAILED_WRONG_FILE_TYPE, UNKNOWN_ERROR
        }

    }
}

/*
 * Background task that copies a local file into a document directory reached through a content
 * URI, then reports the outcome with a toast. onPreExecute marks the recorder service busy and
 * shows progress. doInBackground reads the target's MIME type; only for a directory does it create
 * a child document named after the file and stream the bytes into it. onPostExecute or onCancelled
 * then sends the service the notification action and dismisses progress. The file comes in through
 * the constructor, and the target reference comes in as the first background argument.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import us.drabevan.screen.R;

public class DocumentMoveTask extends AsyncTaskBase {
    public final File file;
    public DocumentMoveTask(Context context, File file) {
        super(context);
        this.file = file;
    }
    /**
     * Returns false unless all three inputs exist, the target is a directory, a child document is
     * created and its output stream opens; an error while copying also leaves false.
     */
    @Override public Object doInBackground(Object[] inputArgs) {
        DocumentRef fileRef = ((DocumentRef[]) inputArgs)[0];
        File documentFile = this.file;
        Context myContext = getContext();
        boolean value = false;
        if ((fileRef != null) && (documentFile != null) && (myContext != null)) {
            DocumentReference reference = ((DocumentReference)fileRef);
            Context context = reference.context;
            Uri oldUri = reference.uri;
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = null;
            String mimeType;
            try {
                // Reads only the mime_type column; a null cursor makes moveToFirst throw, and the
                // catch turns that, like any query failure, into a null type that then fails the
                // directory test.
                cursor = contentResolver.query(oldUri, new String[] {"mime_type"}, null, null, null);
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    mimeType = cursor.getString(0);
                } else {
                    mimeType = null;
                }
            } catch (Exception e) {
                Log.w("DocumentFile", "Failed query: " + e);
                mimeType = null;
            } finally {
                ArrayUtils.closeQuietly(cursor);
            }
            OutputStream outputStream = null;
            if ("vnd.android.document/directory".equals(mimeType)) {
                // The new document's type comes from the file's extension; with no extension idk
                // keeps its initial value, and an extension with no known type yields null.
                String mimeTypeThing = MimeTypeMap.getFileExtensionFromUrl(documentFile.toURI().toString());
                String idk = "";
                if (mimeTypeThing != null) {
                    idk = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeTypeThing);
                }
                String name = documentFile.getName();
                DocumentReference documentReference = null;
                Uri uri = null;
                try {
                    DocumentReference documentReference0 = ((DocumentReference)fileRef);
                    ContentResolver contentResolver0 = documentReference0.context.getContentResolver();
                    Uri uri0 = documentReference0.uri;
                    // Any failure to create the child document is swallowed and leaves uri null,
                    // so nothing is copied.
                    uri = DocumentsContract.createDocument(contentResolver0, uri0, idk, name);
                } catch(Exception ignore) {
                    uri = null;
                }
                if (uri != null) {
                    DocumentReference documentReference1 = (DocumentReference) fileRef;
                    documentReference = new DocumentReference(documentReference1, documentReference1.context, uri);
                }
                if (documentReference != null) {
                    // let's copy the file to this;
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(documentFile);
                        outputStream = myContext.getContentResolver().openOutputStream(documentReference.uri);
                        // Copies in 16384-byte chunks; the loop also stops at once if
                        // openOutputStream returned null.
                        byte[] buffer = new byte[16384];
                        int readAmount;
                        while (((-1) != (readAmount = inputStream.read(buffer))) && (null != outputStream)) {
                            outputStream.write(buffer, 0, readAmount);
                        }
                        // Reached only if every read and write succeeded, so a copy that throws
                        // part way keeps value false.
                        value = (null != outputStream);
                    } catch(Throwable error) {
                        ScreenRecorderHelper.logError("ursdebug", error);
                    } finally {
                        // Close failures are only logged and do not change the result already set.
                        try {
                            if (null != inputStream) {
                                inputStream.close();
                            }
                            if (null != outputStream) {
                                outputStream.close();
                            }
                        } catch (Throwable error) {
                            ScreenRecorderHelper.logError("ursdebug", error);
                        }
                    }
                }
            }
        }

        return value;
    }
    @Override public void onCancelled(Object invokeResult) {
        Boolean result = (Boolean) invokeResult;
        // Sends the same notification action and dismisses progress as onPostExecute does, but
        // shows no toast.
        sendServiceAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_SHOW_NOTIFICATION_WITH_AUDIO");
        dismissProgress();
        super.onCancelled(result);
    }
    @Override public void onPostExecute(Object invokeResult) {
        Boolean result = (Boolean) invokeResult;
        Context context = getContext();
        if (null != context) {
            // Unboxing relies on doInBackground returning a Boolean, which it does on every path
            // here.
            if (!result.booleanValue()) {
                ScreenRecorderHelper.showLongToastRes(context, R.string.cant_rename);
            } else {
                ScreenRecorderHelper.showLongToastRes(context, R.string.moved);
            }
        }
        sendServiceAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_SHOW_NOTIFICATION_WITH_AUDIO");
        dismissProgress();
    }
    @Override public void onPreExecute() {
        sendServiceAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_BUSY");
        showProgress(R.string.moving_file);
    }
}

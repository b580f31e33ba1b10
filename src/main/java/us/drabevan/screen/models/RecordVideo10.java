/*
 * Represents a recorded video reached through a content Uri wrapped in UriEx rather than a file
 * path. Deletion and renaming branch on the inherited document-tree flag: document-tree records go
 * through DocumentsContract and DocumentFile, and the others go through ContentResolver delete and
 * update calls. In both branches a successful rename sets the title to the new name plus ".mp4".
 * getPath prefers the UriEx relative path over the Uri's own path.
 */
package us.drabevan.screen.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.FileNotFoundException;

import androidx.documentfile.provider.DocumentFile;
import unnamed.ErrorReporter;
import unnamed.DocumentHelper;

import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.interfaces.IRecordVideo;

public class RecordVideo10 extends RecordVideoBase {
    private UriEx mUri;

    @Override
    public boolean isValid() {
        // Validity only requires a wrapped Uri to be set; it does not check that the content still
        // exists.
        return mUri != null;
    }

    @Override
    public boolean deleteFile(Context context) {
        boolean success = false;
        // In the tree branch deletion is tried only when the Uri is a document Uri, read
        // permission is granted, a non-empty MIME type is returned, and DocumentHelper reports
        // both access and delete ability; otherwise success stays false.
        if (isDocumentTree()) {
            try {
                if (DocumentsContract.isDocumentUri(context, getUri())) {

                    Uri documentUri = getUri();
                    boolean sourceExists = context.checkCallingOrSelfUriPermission
                            (documentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED &&
                            !TextUtils.isEmpty(DocumentHelper.queryForString(context, documentUri, DocumentsContract.Document.COLUMN_MIME_TYPE));

                    if (sourceExists && DocumentHelper.hasAccess(context, documentUri)) {
                        if (DocumentHelper.canDelete(context, documentUri)) {
                            try {
                                // An exception from deleteDocument itself is swallowed silently,
                                // while exceptions from the checks above are reported and logged.
                                success = DocumentsContract.deleteDocument(context.getContentResolver(), documentUri);
                            } catch (Exception ignored) {}
                        }
                    }
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
                Helper.logEx(e);
            }
        } else {
            // Success here means the resolver removed at least one row.
            success = context.getContentResolver().delete(getUri(), null, null) > 0;
        }

        Helper.logI("Uri " + getUri().toString() + " was deleted " + success);
        // Unlike the file-backed record, the deleted flag is set only to the actual outcome, so a
        // failed delete clears it.
        setDeleted(success);
        return isDeleted();
    }

    @Override
    public ParcelFileDescriptor getFD(Context context) {
        if(mUri != null &&  mUri.getUri()!=null) {
            ContentResolver contentResolver = context.getContentResolver();
            try {
                // The descriptor is opened in "rw" mode; any failure is logged and falls through
                // to null.
                return contentResolver.openFileDescriptor(mUri.getUri(), "rw");
            } catch (Exception e) {
                Helper.logEx(e);
            }
        }
        return null;
    }

    public IRecordVideo setUriEx(UriEx fileUri) {
        mUri = fileUri;
        return this;
    }

    public Uri getUri() {
        return mUri == null ? null : mUri.getUri();
    }

    public UriEx getUriEx() {
        return mUri;
    }

    @Override
    public String getPath() {
        // A non-empty relative path wins; otherwise the Uri's path is used, and an empty string is
        // returned when no Uri is set.
        if(mUri !=  null && !TextUtils.isEmpty(mUri.getRelativePath()))
            return mUri.getRelativePath();
        else
        if(mUri !=null && mUri.getUri()!= null)
            return mUri.getUri().getPath();
        else
            return "";
    }

    @Override
    public boolean renameFile(String newFileName, Context context) {
        // Null and empty names are both rejected before any provider call.
        if (TextUtils.isEmpty(newFileName))
            return false;

        if (isDocumentTree()) {
            try {
                if (DocumentsContract.isDocumentUri(context, getUri())) {
                    // The rename is attempted only when the tree document reports it can be
                    // written, and the extension is added here, so "clip" becomes "clip.mp4".
                    DocumentFile file = DocumentFile.fromTreeUri(context, getUri());
                    if (file.canWrite()) {
                        Uri uriNew = DocumentsContract.renameDocument(context.getContentResolver(), getUri(), newFileName+".mp4");
                        if (uriNew != null)
                            mUri = new UriEx(uriNew);
                        else
                            return false;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (FileNotFoundException e) {
                ErrorReporter.getInstance().report(e);
                Helper.logEx(e);
                return false;
            }
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            // This branch writes the bare name as DISPLAY_NAME without ".mp4", although the title
            // set below still gets the extension.
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName);
            int n = contentResolver.update(getUri(), contentValues, null, null);
            // Zero updated rows counts as failure, and the title is left unchanged.
            if (n <= 0) {
                return false;
            }
        }
         setTitle(newFileName+".mp4");
        return true;
    }
}

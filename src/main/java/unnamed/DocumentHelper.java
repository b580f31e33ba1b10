package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Reads a document's columns from its provider to decide what the app may do with it.
 */
public final class DocumentHelper {

    private DocumentHelper() {
    }

    /**
     * The column's value, or null when the provider has no row or the query fails.
     */
    public static String queryForString(Context context, Uri documentUri, String column) {
        try (Cursor cursor = context.getContentResolver().query(documentUri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        return null;
    }

    public static boolean hasAccess(Context context, Uri documentUri) {
        return context.checkCallingOrSelfUriPermission(documentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canDelete(Context context, Uri documentUri) {
        String flags = queryForString(context, documentUri, DocumentsContract.Document.COLUMN_FLAGS);
        return flags != null && (Integer.parseInt(flags) & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0;
    }
}

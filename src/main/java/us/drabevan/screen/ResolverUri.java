/*
 * Reads one MediaStore row for a content URI and either copies its fields into a RecordVideo10 or
 * returns a single column from it. Resolver and ResolverPreQ set title and size on the model, plus
 * either a rebuilt content URI with its relative path or the last-modified time. Both then run a
 * MetaRetriever on the model and close it whatever happens. getMediaSize and resolverRelativePath
 * return one value each. Each method reads only the first row, closes its cursor in finally and
 * catches exceptions instead of throwing, so a failure shows up to callers as a partly filled
 * model, 0 or null.
 */
package us.drabevan.screen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import unnamed.ErrorReporter;

import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.helpers.SdkHelper;
import us.drabevan.screen.models.RecordVideo10;
import us.drabevan.screen.models.UriEx;
import us.drabevan.screen.record.MetaRetriever;

public class ResolverUri {
    /**
     * Expects a URI whose row exposes RELATIVE_PATH, a MediaStore column added in API 29. If that
     * column is missing, getColumnIndexOrThrow throws, the exception is reported and dm is left
     * untouched.
     */
    public static void Resolver(Context context, Uri uri, RecordVideo10 dm){
        String[] projection = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Files.FileColumns.RELATIVE_PATH};

        Cursor cursor = null;

        try {
            // Uses the ContentResolver overload that takes a Bundle of query arguments; passing
            // null applies no selection and no sort order.
            cursor = context.getContentResolver().query(uri, projection, null, null);

            // Cache column indices.
            if(cursor == null)
                return;

            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            int nameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            int relativePathColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.RELATIVE_PATH);
            String relativePath;

            // Only the first row is used.
            if (cursor.moveToNext()) {
                // Get values of columns for a given video.
                String id = cursor.getString(idColumn);
                String title = cursor.getString(nameColumn);
                relativePath = cursor.getString(relativePathColumn);
                long videoSize = cursor.getLong(sizeColumn);

                Uri contentUri = Uri.withAppendedPath(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                // URI, title and size are set before metadata is read, so they stay on dm even if
                // readMetadata fails.
                dm.setUriEx(new UriEx(contentUri).setRelativePath(relativePath));
                dm.setTitle(title);
                dm.setVideoSize(videoSize);
                MetaRetriever metaRetriever = new MetaRetriever(context, dm);
                // Any Throwable from reading metadata is only logged, and close runs in finally
                // either way, so a bad file does not abort the resolve.
                try {
                    metaRetriever.readMetadata();
                } catch (Throwable e) {
                    Helper.logEx(context,e);
                }
                finally {
                    metaRetriever.close();
                }

                if(title!=null && relativePath!=null) {
                    Helper.logI(""+relativePath+" "+title);
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Fills title, last-modified time and size from the first row, then reads metadata and handles
     * the thumbnail for the original uri. Unlike Resolver, it sets no URI on dm.
     */
    public static void ResolverPreQ(Context context, Uri uri, RecordVideo10 dm){
        Helper.logD("ResolverPreQ");
        String[] projection = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Video.Media.SIZE,
                "last_modified" };

        Cursor cursor = null;
        try {
            // A failed query is reported here and leaves cursor null, so the block below skips
            // straight to finally.
            cursor = context.getContentResolver().query(uri, projection, null, new String[] {""}, null, null);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Helper.logEx(e);
        }

        try {
            if(cursor != null) {
                // Starts empty, but getString may replace it with null, which is why the closing
                // log checks for null.
                String title = "";

                int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int dateColumn = cursor.getColumnIndexOrThrow("last_modified");
                int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

                // Only the first row is used.
                if (cursor.moveToNext()) {
                    // Get values of columns for a given video.
                    title = cursor.getString(nameColumn);
                    Helper.logD("get title "+title);
                    dm.setTitle(title);
                    dm.setDateModified(cursor.getLong(dateColumn));
                    dm.setVideoSize(cursor.getLong(sizeColumn));
                    MetaRetriever metaRetriever = new MetaRetriever(context, dm);

                    try {
                        // handleThumbnail runs only if readMetadata returned normally. Either
                        // exception is reported and logged, and the retriever is still closed.
                        metaRetriever.readMetadata();
                        metaRetriever.handleThumbnail(title, uri);
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                        Helper.logEx(e);
                    } finally {
                        metaRetriever.close();
                    }

                    if(title!=null)
                        Helper.logI("ResolverPreQ done with "+title);
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Helper.logEx(e);
        }finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns the SIZE of the first row, or 0 when the query gives no cursor, the cursor is empty
     * or anything throws. A zero result therefore does not tell a zero-byte file apart from a
     * failure.
     */
    public static long getMediaSize(Context context, Uri uriMedia){
        Helper.logD("ResolverUri.getMediaSize");
        String[] projection = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Video.Media.SIZE};

        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Below API 26 the resolver is queried with selection arguments; otherwise with the
            // query-arguments form.
            if(!SdkHelper.isGreaterOrEquals26)
                cursor = contentResolver.query(uriMedia, projection, null, new String[] {""}, null, null);
            else
                cursor = contentResolver.query(uriMedia, projection, null, null);

            if(cursor != null) {
                int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
                // The body returns on its first pass, so at most one row is read. The finally
                // block still closes the cursor after the return value is taken.
                while (cursor.moveToNext()) {
                    return cursor.getLong(sizeColumn);
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
            Helper.logEx(e);
        }finally {
            if(cursor != null)
                cursor.close();
        }

        return 0;
    }

    /**
     * Returns the first row's RELATIVE_PATH, or null for a null cursor, no rows, a null column
     * value or any exception.
     */
    public static String resolverRelativePath(Context context, Uri uri){
        String[] projection = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.RELATIVE_PATH};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null);

            if(cursor == null)
                return null;

            // The index is not stored. The call only makes the method throw, and so return null,
            // when the DISPLAY_NAME column is absent.
            cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
            int relativePathColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.RELATIVE_PATH);
            String relativePath;

            while (cursor.moveToNext()) {
                relativePath = cursor.getString(relativePathColumn);
                return relativePath;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }finally {
            if(cursor != null)
                cursor.close();
        }
        return null;
    }
}

// Stand-in for the device's media store provider (authority "media"): rows in SQLite, each row's file under the emulated external storage.
package host;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaProvider extends ContentProvider {
    public static final String AUTHORITY = MediaStore.AUTHORITY;

    private SQLiteDatabase db;
    /** Items of no app that the user allowed the app to change (their _id), and the one it asked for last. */
    private final Set<String> allowed = new HashSet<>();
    private String asked;

    @Override
    public boolean onCreate() {
        // The table lives in memory, so its rows last only as long as this provider object; the
        // device's media store keeps its database on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, relative_path TEXT, volume_name TEXT,"
                + " is_pending INTEGER DEFAULT 0, date_added INTEGER, date_modified INTEGER, date_taken INTEGER,"
                + " duration INTEGER, width INTEGER, height INTEGER, orientation INTEGER, owner_package_name TEXT)");
        return true;
    }

    /**
     * content://media/VOLUME/video/media[/ID] or content://media/VOLUME/file[/ID]: the rows of the
     * collection (video: video/* only), or the row.
     */
    private String where(Uri uri, String selection, List<String> args) {
        List<String> segments = uri.getPathSegments();
        boolean video = segments.size() > 1 && segments.get(1).equals("video");
        int idIndex = video ? 3 : 2;
        String where = video ? "mime_type LIKE 'video/%'" : "1";
        if (segments.size() > idIndex) {
            where += " AND _id = ?";
            args.add(0, segments.get(idIndex));
        } else {
            // pending items are hidden from the collections
            where += " AND is_pending = 0";
        }
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    private static List<String> list(String[] args) {
        return new ArrayList<>(args == null ? List.of() : Arrays.asList(args));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query first rescans the file of each row, so a change made to a file shows in the
        // very next query; the device's media store updates its rows when it scans, not on each
        // query.
        scan();
        List<String> args = list(selectionArgs);
        String where = where(uri, selection, args);
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public synchronized String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String mimeType = row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        String relativePath = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (relativePath == null) {
            // With no relative path given, a video goes to Movies and anything else to Download;
            // the device picks the folder by media type, so images and audio land in other folders
            // there.
            relativePath = (mimeType != null && mimeType.startsWith("video/") ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_DOWNLOADS) + "/";
        }
        long now = System.currentTimeMillis() / 1000;
        row.put(MediaStore.MediaColumns.VOLUME_NAME, MediaStore.VOLUME_EXTERNAL_PRIMARY);
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, now);
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        }
        row.putNull(MediaStore.MediaColumns._ID);
        // The owner is the package of this provider's own context, where the device records the
        // app that made the call.
        row.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, getContext().getPackageName());
        place(row, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME), relativePath, mimeType, null);
        long id = db.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    /**
     * Sets the row's name, path and file as the media store does: the name gets the extension of
     * its type, and " (1)" and so on when a file of that name is already there.
     */
    private static void place(ContentValues row, String displayName, String relativePath, String mimeType, File current) {
        if (!relativePath.endsWith("/")) {
            relativePath += "/";
        }
        String name = displayName == null || displayName.isEmpty() ? String.valueOf(System.currentTimeMillis()) : displayName;
        String extension = mimeType == null ? null : android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        String base = name;
        if (extension != null && name.toLowerCase().endsWith("." + extension)) {
            base = name.substring(0, name.length() - extension.length() - 1);
        }
        String suffix = extension == null ? "" : "." + extension;
        File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
        File file = new File(dir, base + suffix);
        for (int i = 1; file.exists() && !file.equals(current); i++) {
            file = new File(dir, base + " (" + i + ")" + suffix);
        }
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.TITLE, base);
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = list(selectionArgs);
        String where = where(uri, selection, args);
        int count = 0;
        try (Cursor cursor = db.query("files", new String[]{"_id", "_data", "_display_name", "relative_path", "mime_type", "owner_package_name"},
                where, args.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                checkAccess(uri, cursor.getString(0), cursor.getString(5));
                ContentValues row = new ContentValues(values);
                row.remove(MediaStore.MediaColumns._ID);
                File file = new File(cursor.getString(1));
                if (values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME) || values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)) {
                    String name = values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)
                            ? values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) : cursor.getString(2);
                    String path = values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)
                            ? values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : cursor.getString(3);
                    place(row, name, path, cursor.getString(4), file);
                    File moved = new File(row.getAsString(MediaStore.MediaColumns.DATA));
                    moved.getParentFile().mkdirs();
                    if (file.exists() && !file.renameTo(moved)) {
                        continue;
                    }
                }
                // the device's media store stamps each update with its modifier, so one without
                // values is taken too
                count += row.size() == 0 ? 1 : db.update("files", row, "_id = ?", new String[]{cursor.getString(0)});
            }
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = list(selectionArgs);
        String where = where(uri, selection, args);
        int count = 0;
        try (Cursor cursor = db.query("files", new String[]{"_id", "_data", "owner_package_name"}, where, args.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                checkAccess(uri, cursor.getString(0), cursor.getString(2));
                new File(cursor.getString(1)).delete();
                count += db.delete("files", "_id = ?", new String[]{cursor.getString(0)});
            }
        }
        return count;
    }

    /**
     * As the device does: an app changes its own items; for another's, the user must allow it
     * first in the system's dialog, which the exception's action opens.
     */
    private void checkAccess(Uri uri, String id, String owner) {
        if (getContext().getPackageName().equals(owner) || allowed.contains(id)) {
            return;
        }
        asked = id;
        // The exception's action opens an ACTION_EDIT activity for the item's URI, where the
        // device's media store supplies an intent for its own permission dialog.
        PendingIntent dialog = PendingIntent.getActivity(getContext(), 0, new Intent(Intent.ACTION_EDIT, uri), PendingIntent.FLAG_IMMUTABLE);
        throw new RecoverableSecurityException(new SecurityException(getContext().getPackageName() + " has no access to " + uri),
                "Allow the app to change this item?", new RemoteAction(Icon.createWithResource(getContext(), android.R.drawable.ic_dialog_alert),
                "Allow", "Allow", dialog));
    }

    /**
     * The user allows, in the system's dialog, the change that the app asked for last.
     */
    public synchronized void allowAsked() {
        allowed.add(asked);
    }

    /**
     * As the device does when a package is removed: its items keep no owner, so once the app is
     * installed again they are not its own.
     */
    public synchronized void packageRemoved(String packageName) {
        ContentValues values = new ContentValues();
        values.putNull(MediaStore.MediaColumns.OWNER_PACKAGE_NAME);
        db.update("files", values, "owner_package_name = ?", new String[]{packageName});
    }

    private File file(Uri uri) throws FileNotFoundException {
        List<String> args = new ArrayList<>();
        String where = where(uri, null, args);
        try (Cursor cursor = db.query("files", new String[]{"_data"}, where, args.toArray(new String[0]), null, null, null)) {
            if (!args.isEmpty() && cursor.moveToFirst()) {
                return new File(cursor.getString(0));
            }
        }
        throw new FileNotFoundException("No item at " + uri);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Thumbnails (ContentResolver.loadThumbnail): the video's first frame, within the asked size.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts, CancellationSignal signal)
            throws FileNotFoundException {
        if (mimeTypeFilter.startsWith("image/") && opts != null && opts.containsKey(ContentResolver.EXTRA_SIZE)) {
            Point size = opts.getParcelable(ContentResolver.EXTRA_SIZE);
            File thumbnail;
            synchronized (this) {
                thumbnail = Device.frame(file(uri), 0, size.x, size.y);
            }
            if (thumbnail == null) {
                throw new FileNotFoundException("No thumbnail for " + uri);
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(thumbnail, ParcelFileDescriptor.MODE_READ_ONLY),
                    0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);
    }

    /**
     * What the media scanner keeps up to date: size and modification time from the file, and
     * duration, width and height from the media when the file has changed.
     */
    private void scan() {
        try (Cursor cursor = db.query("files", new String[]{"_id", "_data", "_size", "date_modified", "mime_type"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(1));
                if (!file.exists() || file.length() == cursor.getLong(2) && file.lastModified() / 1000 == cursor.getLong(3)) {
                    continue;
                }
                ContentValues row = new ContentValues();
                row.put(MediaStore.MediaColumns.SIZE, file.length());
                row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
                String mimeType = cursor.getString(4);
                if (mimeType != null && mimeType.startsWith("video/")) {
                    Map<Integer, String> media = Device.probe(file);
                    row.put(MediaStore.MediaColumns.DURATION, media.get(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    row.put(MediaStore.MediaColumns.WIDTH, media.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    row.put(MediaStore.MediaColumns.HEIGHT, media.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    row.put(MediaStore.MediaColumns.ORIENTATION, media.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                }
                db.update("files", row, "_id = ?", new String[]{cursor.getString(0)});
            }
        }
    }
}

/*
 * Gathers the app's file-system helpers: building output names for recordings and watermarked
 * copies, locating internal, removable-card and asset storage, copying, deleting and reading
 * files, and writing bitmaps as PNG. Naming follows one scheme throughout: a base name, an
 * optional "_WM" postfix, and a counter that goes up until a name is free, checked against plain
 * files or against a DocumentFile folder. Removable storage is detected through
 * getExternalCacheDirs, which returns DUMMY_SD_PATH when no card is found; hasSd and getMoviesDir
 * build on that result. getCaptureFileWithLetter stores its root in the static sRootDir before
 * getCaptureFile reads it, so the two must run in that order on the same thread.
 */
package us.drabevan.screen.utils;

import Jni.FFmpegCmd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.documentfile.provider.DocumentFile;
import unnamed.ErrorReporter;
import unnamed.FFmpegCallback;
import unnamed.StringUtils;

import us.drabevan.screen.PostExecuteListener;
import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.helpers.PreferenceHelper;

public class FileUtils {

    /**
     * Postfix that marks a watermarked copy; the numbering helpers insert a counter right after
     * it, as in "clip_WM2.mp4".
     */
    public static final String WM_POSTFIX = "_WM";
    public static final String MP4_EXT = ".mp4";
    /**
     * Root folder for new captures, set by getCaptureFileWithLetter and read by getCaptureFile; it
     * is shared static state, so overlapping calls with different roots can see each other's
     * value.
     */
    private static String sRootDir;

    // Invalid path returned when no removable storage is found
    public static final String DUMMY_SD_PATH = "<>:\"/\\|?*";

    /**
     * Replaces only the text after the last dot, so "a.b.mp4" with "png" gives "a.b.png"; a name
     * with no dot keeps its whole text and gets ".png" added.
     */
    private static String changeExtension(String filename, String newExt) {
        String file = filename.contains(".") ? filename.substring(0, filename.lastIndexOf('.')) : filename;
        return StringUtils.join(file, ".", newExt);
    }

    /**
     * Deletes everything inside the directory but not the directory itself, recursing through
     * forceDelete. A failed entry does not stop the loop; the remaining entries are still tried,
     * and the last IOException is rethrown at the end.
     */
    public static void cleanDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            String message = directory + " does not exist";
            throw new IllegalArgumentException(message);
        } else if (!directory.isDirectory()) {
            String message = directory + " is not a directory";
            throw new IllegalArgumentException(message);
        } else {
            IOException exception = null;
            for (File file : directory.listFiles()) {
                try {
                    forceDelete(file);
                } catch (IOException e) {
                    exception = e;
                }
            }

            if (exception != null) {
                throw exception;
            }
        }
    }

    /**
     * Creates a same-named document in the chosen folder and streams the file's bytes into it in
     * 16 KB chunks. It returns false for null arguments, a non-writable folder or a failed
     * createFile. Once the document exists it returns true, even if opening or copying then fails,
     * because those errors are only logged.
     */
    public static boolean copyDocument(DocumentFile source, File inputFile, Context context) {
        if (source != null && inputFile != null && context != null) {
            if (!source.canWrite()) {
                return false;
            }
            DocumentFile mp4 = source.createFile(mime(inputFile.toURI().toString()), inputFile.getName());
            if (mp4 == null) {
                return false;
            }
            FileInputStream is = null;
            OutputStream os = null;
            try {
                is = new FileInputStream(inputFile);
                os = context.getContentResolver().openOutputStream(mp4.getUri());
                byte[] data = new byte[16384];
                int bytesRead;
                while ((bytesRead = is.read(data)) != -1) {
                    // openOutputStream can return null; the loop then stops and leaves the new
                    // document empty.
                    if (os != null) {
                        os.write(data, 0, bytesRead);
                    } else {
                        break;
                    }
                }
            } catch (Throwable e) {
                Helper.logEx(context, e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (Throwable e) {
                    Helper.logEx(context, e);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Overwrites the target file; the bytes are moved by the channel-based copy below.
     */
    public static void copyFile(FileInputStream fromFile, File toFile) throws IOException {
        copyFile(fromFile, new FileOutputStream(toFile));
    }

    public static void copyFile(FileInputStream fromFile, FileDescriptor toFile) throws IOException {
        copyFile(fromFile, new FileOutputStream(toFile));
    }

    /**
     * Copies the whole source with a single transferFrom from position 0 to the destination
     * channel. Closing the channels in finally also closes the streams they came from, so the
     * caller's input stream is consumed and closed by this call.
     */
    private static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
        FileChannel fromChannel = fromFile.getChannel();
        FileChannel toChannel = toFile.getChannel();
        try {
            if (toChannel != null && fromChannel != null) {
                toChannel.transferFrom(fromChannel, 0, fromChannel.size());
            }
        } finally {
            if (fromChannel != null) {
                fromChannel.close();
            }
            if (toChannel != null) {
                toChannel.close();
            }
        }
    }

    /**
     * Copies in 1 KB chunks and closes both the new file stream and the caller's source stream.
     * Errors are logged, not thrown, so a partial file may be left behind.
     */
    public static void copyInputStreamToFile(final Context context, final InputStream source, final File destination) {
        OutputStream output = null;
        try {
            output = new FileOutputStream(destination);
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = source.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } catch (Exception e) {
            Helper.logEx(context, e);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                source.close();
            } catch (Throwable e) {
                Helper.logEx(context, e);
            }
        }
    }

    /**
     * Does nothing for a missing path. Otherwise it empties the directory first, because
     * File.delete only removes empty directories, and throws if the final delete fails.
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (directory.exists()) {
            cleanDirectory(directory);
            if (!directory.delete()) {
                String message = "Directory " + directory + " unable to be deleted.";
                throw new IOException(message);
            }
        }
    }

    /**
     * Recurses through deleteDirectory for folders. Plain files throw IOException when delete
     * returns false, which covers a missing file as well.
     */
    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            if (!file.delete()) {
                String message = "File " + file + " unable to be deleted.";
                throw new IOException(message);
            }
        }
    }

    /**
     * Builds a free sibling name next to the input file. The last four characters are cut off as
     * the extension, and any text from the key onward is dropped. For "rec_WM.mp4" with key "_WM",
     * it tries rec_WM.mp4, then rec_WM1.mp4, rec_WM2.mp4 and so on until a path does not exist.
     */
    public static String getAbsoluteNameWithPostfixAndNumberForAndroid10(File inputFile, String key) {
        String baseInputFileName = inputFile.getName();
        baseInputFileName = baseInputFileName.substring(0, baseInputFileName.length() - 4);
        if (baseInputFileName.contains(key)) {
            baseInputFileName = baseInputFileName.substring(0, baseInputFileName.indexOf(key));
        }
        File result = new File(inputFile.getParent(), StringUtils.join(baseInputFileName, key, MP4_EXT));
        if (result.exists()) {
            int i = 1;
            while (result.exists()) {
                result = new File(inputFile.getParent(), baseInputFileName + key + i + MP4_EXT);
                i++;
            }
        }
        return result.getAbsolutePath();
    }

    /**
     * With removable storage there are three candidates: the folder at the storage root, the
     * folder under the public Movies directory, and the folder on the card's app "files"
     * directory. Without a card only the root folder is returned.
     */
    public static File[] getAllOurFolders(Context context) {
        if (hasSd(context)) {
            return new File[]{new File(Environment.getExternalStorageDirectory(), "RecScreenRecorder"),
                    new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "RecScreenRecorder"),
                    new File(getExternalCacheDirs(context), "RecScreenRecorder")

            };
        } else {
            return new File[]{new File(Environment.getExternalStorageDirectory(), "RecScreenRecorder")};
        }
    }

    /**
     * Decodes an image bundled in the app's assets; it returns null when there is no context or
     * when opening or decoding fails.
     */
    public static Bitmap getBitmapFromAsset(Context context, String pathealName) {
        if (context == null) {
            return null;
        }
        AssetManager assets = context.getAssets();
        Bitmap bitmap = null;
        try (InputStream in = assets.open(pathealName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Throwable e) {
            Helper.logEx(context, e);
        }
        return bitmap;
    }

    /**
     * Joins the name with ".mp4" and places it in the RecScreenRecorder folder under sRootDir,
     * creating the folder if needed. A null name part becomes plain "video" with no extension. It
     * returns null when the folder cannot be created or is not writable.
     */
    private static File getCaptureFile(String fileNamePart) {
        fileNamePart = fileNamePart != null ? fileNamePart + MP4_EXT : "video";
        File videoDir = new File(sRootDir, "RecScreenRecorder");
        if (!videoDir.exists() && !videoDir.mkdirs()) {
            return null;
        }
        if (videoDir.canWrite())
            return new File(videoDir, fileNamePart);
        else
            return null;
    }

    /**
     * Returns an unused capture file named after the current minute (pattern yyyy-MM-dd_HH-mm). It
     * returns null when the folder is unusable or when all 27 names are taken, the bare stamp plus
     * suffixes a to z.
     */
    public static File getCaptureFileWithLetter(String rootDir) {
        sRootDir = rootDir;

        boolean fileExists;
        char letter;

        File videoFile = getCaptureFile(getDateTimeString(new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US)));

        if (videoFile == null) {
            return null;
        }

        fileExists = videoFile.exists();

        // append a letter a..z to the name until a free file name is found
        letter = 'a';
        while (fileExists && letter <= 'z') {
            // The letter is quoted inside the pattern, so SimpleDateFormat emits it as literal
            // text after the minutes instead of reading it as a format field.
            videoFile = getCaptureFile(getDateTimeString(new SimpleDateFormat("yyyy-MM-dd_HH-mm'" + letter + "'", Locale.US)));

            fileExists = videoFile != null && videoFile.exists();

            letter++;
        }

        if (videoFile != null && !videoFile.exists()) {
            return videoFile;
        } else {
            return null;
        }
    }

    /**
     * Formats the current local time; on a formatting error it reports the error and returns null,
     * which getCaptureFile turns into the name "video".
     */
    private static String getDateTimeString(SimpleDateFormat sdf) {
        Calendar calendar = new GregorianCalendar();
        String result = null;
        try {
            result = sdf.format(calendar.getTime());
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }

        return result;
    }

    /**
     * Looks for the first removable volume among the app's external cache directories and turns it
     * into the app's "files" directory on that volume. The returned path is absolute.
     * DUMMY_SD_PATH is returned when there is no context, no removable volume, or an error on
     * every volume; hasSd depends on this sentinel.
     */
    public static String getExternalCacheDirs(Context context) {
        if (context == null) {
            return DUMMY_SD_PATH;
        }
        String path = null;
        File[] files = context.getExternalCacheDirs();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f != null) {
                    try {
                        if (Environment.isExternalStorageRemovable(f)) {

                            path = f.getPath();
                            if (path.contains("us.drabevan.screen")) {
                                // The path is cut at the package name and the sibling "files"
                                // directory is used. For example,
                                // "/storage/ABCD-1234/Android/data/us.drabevan.screen/cache" becomes
                                // "/storage/ABCD-1234/Android/data/us.drabevan.screen/files".
                                path = path.split("us.drabevan.screen")[0];
                            }
                            // Built from the trimmed prefix, so both "cache" and any other
                            // subfolder end up at the same "files" sibling. mkdir creates only
                            // this last level, since the package folder already holds the cache
                            // directory.
                            f = new File(new File(path, "us.drabevan.screen"), "files");
                            if (!f.exists()) {
                                try {
                                    f.mkdir();
                                } catch (Throwable e) {
                                    Helper.logEx(context, e);
                                }
                            }
                            path = f.getAbsolutePath();
                            break;
                        }
                    } catch (Throwable e) {
                        Helper.logEx(context, e);
                    }
                }
            }
        }
        if (path == null) {
            path = DUMMY_SD_PATH;
        }
        return path;

    }

    /**
     * Scans the direct children of /storage and returns the first one Android reports as
     * removable, or null. Entries that make the removable check throw are logged and skipped.
     */
    public static File getExternalSdCard() {
        File dir = new File("/storage");
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.exists()) {
                    try {
                        if (Environment.isExternalStorageRemovable(file)) {
                            return file;
                        }
                    } catch (Exception ex) {
                        Helper.logEx(ex);
                    }
                }
            }
        }
        return null;
    }

    /**
     * getColumnIndex can return -1 when the column is absent; the lint warning about that is
     * silenced here.
     */
    @SuppressLint("Range")
    public static String getFileName(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }

        String result = null;
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            if (result != null) {
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
        }
        return result;
    }

    /**
     * Path of the scaled watermark image inside that watermark's private folder. Resolving the
     * folder also creates it, and any error gives null.
     */
    public static File getFileWatermark(Context context, String watermark) {
        if (context == null) {
            return null;
        }
        try {
            return new File(getWatermarkFileDir(context, watermark), "custom_watermark_scaled.png");
        } catch (Throwable e) {
            Helper.logEx(context, e);
            return null;
        }
    }

    /**
     * Same folder as the other watermark files, created on demand by getWatermarkFileDir. Unlike
     * the scaled and uploaded variants, errors from the lookup are not caught here.
     */
    public static File getFileWatermarkLandscape(Context context, String watermark) {
        if (context == null) {
            return null;
        }
        return new File(getWatermarkFileDir(context, watermark), "custom_watermark_landscape.png");
    }

    public static File getFileWatermarkPortrait(Context context, String watermark) {
        if (context == null) {
            return null;
        }
        return new File(getWatermarkFileDir(context, watermark), "custom_watermark_portrait.png");
    }

    public static File getFileWatermarkSettings(Context context, String watermark) {
        if (context == null) {
            return null;
        }
        return new File(getWatermarkFileDir(context, watermark), "watermark_settings.json");
    }

    /**
     * Uploaded-image variant; folder lookup errors are logged and give null.
     */
    public static File getFileWatermarkUploaded(Context context, String watermark) {
        if (context == null) {
            return null;
        }
        try {
            return new File(getWatermarkFileDir(context, watermark), "custom_watermark_uploaded.png");
        } catch (Throwable e) {
            Helper.logEx(context, e);
            return null;
        }
    }

    /**
     * Same numbering scheme as the Android 10 variant, but the result goes into the movies folder
     * for the given storage instead of the input's own folder. For path "/x/rec_WM3.mp4" with
     * postfix "_WM", the base becomes "rec", so the candidates are rec_WM.mp4, rec_WM1.mp4 and so
     * on, checked against that folder.
     */
    public static File getFileWithPostfixAndNumber(Context context, String storage, String path, String postfix) {
        File folder = getMoviesDir(context, storage);
        File inputFile = new File(path);
        String baseInputFileName = inputFile.getName();
        baseInputFileName = baseInputFileName.substring(0, baseInputFileName.length() - 4);
        if (baseInputFileName.contains(postfix)) {
            baseInputFileName = baseInputFileName.substring(0, baseInputFileName.indexOf(postfix));
        }
        File result = new File(folder, StringUtils.join(baseInputFileName, postfix, MP4_EXT));
        boolean exists = result.exists();
        if (exists) {
            int i = 1;
            while (exists) {
                result = new File(folder, baseInputFileName + postfix + i + MP4_EXT);
                exists = result.exists();
                i++;
            }
        }
        return result;
    }

    /**
     * Seconds-precision name such as yyyy-MM-dd_HH-mm-ss.mp4, formatted with the caller's locale.
     */
    public static String getFilenameDateTime(Locale locale) {
        return getDateTimeString(new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", locale)) + MP4_EXT;
    }

    /**
     * Chooses the RecScreenRecorder folder on the removable card only when the requested storage
     * differs from the preferred default and a card is present. In every other case it uses the
     * folder at the primary storage root.
     */
    public static File getMoviesDir(Context context, String storage) {
        File defaultMoviesDir = new File(Environment.getExternalStorageDirectory(), "RecScreenRecorder");
        if (!TextUtils.equals(storage, PreferenceHelper.getInstance(context).getDefaultStorage()) && FileUtils.hasSd(context)) {
            defaultMoviesDir = new File(FileUtils.getExternalCacheDirs(context), "RecScreenRecorder");
        }
        return defaultMoviesDir;
    }

    /**
     * Resolves a real file path. content URIs are read through the legacy "_data" column, where
     * any query error is logged and gives null; file URIs use their path; every other scheme gives
     * null.
     */
    public static String getPath(final Context context, final Uri uri) {

        String filePath = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {

            String[] projection = {"_data"};

            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {

                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow("_data");
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(column_index);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Helper.logEx(context, e);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * Reads the stream as UTF-8 and always closes it. readLine drops line breaks, so lines are
     * joined with nothing between them: "a\nb" becomes "ab". An empty stream gives "", and null is
     * returned only for null input. Read errors are logged, and whatever was read before the error
     * is returned.
     */
    public static String getTextFromStream(Context context, InputStream in) {
        String output = null;
        if (in == null) {
            return null;
        }

        StringWriter writer = new StringWriter();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line = reader.readLine();
            while (line != null) {
                writer.write(line);
                line = reader.readLine();
            }

        } catch (Throwable e) {
            Helper.logEx(context, e);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                Helper.logEx(context, e);
            }
        }
        output = writer.toString();
        return output;
    }

    /**
     * Same as the variant above, but errors are swallowed silently instead of logged.
     */
    public static String getTextFromStream(InputStream in) {
        String output = null;
        if (in == null) {
            return null;
        }

        StringWriter writer = new StringWriter();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line = reader.readLine();
            while (line != null) {
                writer.write(line);
                line = reader.readLine();
            }

        } catch (Throwable e) {
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        output = writer.toString();
        return output;
    }

    /**
     * Maps a video name to a thumbnail path in the app-private "thumbnailDir" directory. The
     * directory is created by getDir if it is missing. For example, "rec.mp4" with "png" becomes
     * thumbnailDir/rec.png.
     */
    public static File getThumbnailFile(String fileName, Context context, String ext) {
        if (fileName == null || context == null) {
            return null;
        }

        fileName = changeExtension(fileName, ext);

        ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());

        File directory = contextWrapper.getDir("thumbnailDir", Context.MODE_PRIVATE);
        return new File(directory, fileName);
    }

    /**
     * Each watermark name gets its own subfolder of the private watermark directory. The folder is
     * created on first use, and the result of mkdirs is only logged, so the returned folder may
     * still be missing.
     */
    public static File getWatermarkFileDir(Context context, String watermark) {
        if (context == null) {
            return null;
        }
        File rootFolder = getWatermarksDir(context);
        if (rootFolder == null) {
            return null;
        }

        File wmsInternalDir = new File(rootFolder, watermark);
        try {
            if (!wmsInternalDir.exists()) {
                boolean mkdirs = wmsInternalDir.mkdirs();
                Helper.logD("trying create " + wmsInternalDir.getAbsolutePath() + " success=" + mkdirs);
            }
            return wmsInternalDir;
        } catch (Throwable e) {
            Helper.logEx(context, e);
            return null;
        }
    }

    /**
     * Finds the next free "_WM<n>.mp4" name inside a document-tree folder. A name without the
     * postfix is first rewritten and retried. If the name is not listed, or is listed but does not
     * exist, it is used as is. Otherwise the counter starts from the number already in the name
     * and goes up. For example, if clip_WM.mp4 exists, clip_WM1.mp4 is tried next; if clip_WM3.mp4
     * exists, clip_WM4.mp4 is tried next.
     */
    public static String getWatermarkFilenameFromDocumentTree(Context context, DocumentFile chooseFolder, String outputFile) {
        Matcher m = Pattern.compile("_WM(\\d*).mp4").matcher(outputFile);
        if (m.find()) {
            DocumentFile resultDocument = null;
            for (DocumentFile file : chooseFolder.listFiles()) {
                if (outputFile.equals(file.getName())) {
                    resultDocument = file;
                    break;
                }
            }

            if (resultDocument == null) {
                return outputFile;
            }

            boolean fileExists = resultDocument.exists();

            if (!fileExists) {
                return resultDocument.getName();
            }

            int i = 0;
            if (!TextUtils.isEmpty(m.group(1))) {
                try {
                    i = Integer.parseInt(m.group(1));
                } catch (Throwable e) {
                    Helper.logEx(context, e);
                }
            }

            while (fileExists) {
                i++;
                String newFileName = outputFile.replace(m.group(0), WM_POSTFIX + i + ".mp4");
                resultDocument = null;
                // Every candidate re-lists the whole folder, so each step costs one full directory
                // scan.
                for (DocumentFile file : chooseFolder.listFiles()) {
                    if (newFileName.equals(file.getName())) {
                        resultDocument = file;
                        break;
                    }
                }
                if (resultDocument == null) {
                    return newFileName;
                } else {
                    fileExists = resultDocument.exists();
                }
            }

            return outputFile;
        } else {
            // The postfix goes in place of the extension, ".mp4" or any other, so that the next
            // call takes the matching branch.
            return getWatermarkFilenameFromDocumentTree(context, chooseFolder, outputFile.replaceFirst("(\\.\\w*)?$", "_WM.mp4"));
        }
    }

    /**
     * Gives the base watermark name with no counter. A name that already carries "_WM" plus an
     * optional whitespace-led suffix is collapsed, so "clip_WM (2).mp4" becomes "clip_WM.mp4".
     * Otherwise ".mp4" and a trailing "_WM" are stripped before "_WM.mp4" is added, so "clip.mp4"
     * becomes "clip_WM.mp4".
     */
    public static String getWatermarkName(String videofileName) {
        Matcher m = Pattern.compile("_WM(\\s.\\d*.)?.mp4").matcher(videofileName);
        if (m.find()) {
            return videofileName.replace(m.group(), "_WM.mp4");
        }
        if (videofileName.endsWith(".mp4")) {
            videofileName = videofileName.substring(0, videofileName.length() - 4);
        }
        if (videofileName.endsWith(WM_POSTFIX)) {
            videofileName = videofileName.substring(0, videofileName.length() - 3);
        }

        return videofileName + "_WM.mp4";
    }

    /**
     * File-system counterpart of the document-tree search: it returns an absolute path that does
     * not exist yet. "/x/clip.mp4" is rewritten to "/x/clip_WM.mp4" and checked again. If that
     * exists, the counter starts at 0 and goes up, giving "/x/clip_WM1.mp4" and so on. A name like
     * clip_WM5.mp4 continues from 6.
     */
    public static String getWatermarkPathForFile(Context context, String videofile) {
        Matcher m = Pattern.compile("_WM(\\d*).mp4").matcher(videofile);
        if (m.find()) {
            File res = new File(videofile);
            boolean fileExists = res.exists();

            if (!fileExists) {
                return res.getAbsolutePath();
            }

            int i = 0;
            if (!TextUtils.isEmpty(m.group(1))) {
                try {
                    i = Integer.parseInt(m.group(1));
                } catch (Throwable e) {
                    Helper.logEx(context, e);
                }
            }

            while (fileExists) {
                i++;
                res = new File(videofile.replace(m.group(0), WM_POSTFIX + i + ".mp4"));
                fileExists = res.exists();
            }

            return res.getAbsolutePath();

        } else {
            return getWatermarkPathForFile(context, new File(videofile.replaceFirst("(\\.\\w*)?$", "_WM.mp4")).getAbsolutePath());
        }
    }

    /**
     * App-private "watermarkDir" directory, created by getDir when absent; errors give null.
     */
    public static File getWatermarksDir(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
            return contextWrapper.getDir("watermarkDir", Context.MODE_PRIVATE);
        } catch (Throwable e) {
            Helper.logEx(context, e);
            return null;
        }
    }

    /**
     * True only when getExternalCacheDirs found a removable volume. Each call repeats the full
     * lookup, including the mkdir on the card.
     */
    public static boolean hasSd(Context context) {
        return !DUMMY_SD_PATH.equals(FileUtils.getExternalCacheDirs(context));
    }

    /**
     * Decided purely from the file name's extension, for example "logo.png" gives "image/png"; the
     * file contents are never read.
     */
    public static boolean isImageFile(String file) {
        String mime = URLConnection.guessContentTypeFromName(file);
        return mime != null && mime.startsWith("image");
    }

    public static boolean isRemovable(Uri uri) {
        String path = uri.getPath();
        // path contains a volume id like ABCD-EF01:
        if (path != null) {
            // Each group is four characters that are a digit or an uppercase A to F. So
            // "/tree/1A2B-3C4D:Movies" matches, while "/tree/primary:Movies" does not.
            return path.matches(".*\\b[ABCDEF[0-9]][ABCDEF[0-9]][ABCDEF[0-9]][ABCDEF[0-9]]-[ABCDEF[0-9]][ABCDEF[0-9]][ABCDEF[0-9]][ABCDEF[0-9]]:.*");
        } else {
            return false;
        }
    }

    /**
     * Looks up the MIME type by the URL's extension. When the extension is unknown, the map result
     * may be null and is returned as such.
     */
    private static String mime(String url) {
        String type = "";
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Re-encodes any image BitmapFactory can decode as lossless PNG, quality 100. The listener is
     * notified exactly once whether the input opened, decoding worked or writing failed; errors
     * are only printed.
     */
    public static void saveAsPng(File input, File output, PostExecuteListener listener) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(input);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fis != null) {

            Bitmap b = BitmapFactory.decodeStream(fis);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(output);
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onPostExecute();
                }
            }
        } else {
            if (listener != null) {
                listener.onPostExecute();
            }
        }
    }

    /**
     * Writes the bitmap as PNG at quality 100. Write errors are logged, and the file may be left
     * partial or empty.
     */
    public static void saveBitmapToFile(final Context context, Bitmap thumb, File outputFile) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (Throwable e) {
            Helper.logEx(context, e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable e) {
                Helper.logEx(context, e);
            }
        }
    }

    /**
     * Extracts the first frame with the bundled FFmpeg. The scale filter sets the longer side to
     * 512 and rounds the other side to an even number: a 1920x1080 video gives 512x288, a portrait
     * 1080x1920 gives 288x512. The listener gets the output file on success or null on failure.
     */
    public static void saveFirstFrameWithFfmpeg(Context context, File video, PostExecuteListener listener) {
        if (context == null) {
            return;
        }
        String[] complexCommand = {"ffmpeg", "-y", "-ss", "00:00:00", "-i", changeExtension(video.getName(), "jpg"), "-vframes", "1", "-filter:v", "scale='if(gt(iw,ih),512,trunc(oh*a/2)*2)':'if(gt(iw,ih),trunc(ow/a/2)*2,512)'", ""};
        // Slot 5 briefly holds the video name with ".jpg" so the output path can be derived in the
        // app's files directory. Only then is it overwritten with the input path, and slot 10's
        // empty placeholder is filled with the output path.
        File output = new File(context.getFilesDir(), complexCommand[5]);
        complexCommand[5] = video.getAbsolutePath();
        complexCommand[10] = output.getAbsolutePath();
        // The file length in bytes is what gets passed as the duration argument to exec.
        long duration = video.length();

        try {

            FFmpegCmd.exec(complexCommand, duration, new FFmpegCallback() {
                @Override
                public void onSuccess() {
                    if (listener != null) {
                        listener.onPostExecute(output);
                    }
                }

                @Override
                public void onFailure() {
                    if (listener != null) {
                        listener.onPostExecute(null);
                    }
                }

                @Override
                public void onProgress(float progress) {
                }
            });

        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            ErrorReporter.getInstance().report(e);

            Helper.logEx(e);
            if (listener != null) {
                listener.onPostExecute(null);
            }
        }
    }

    /**
     * Writes the thumbnail as PNG to the path from getThumbnailFile and returns that path. The
     * path is returned even when writing failed, since errors are only logged, so callers cannot
     * rely on the file being complete.
     */
    public static File saveThumbnailToInternalStorage(Context context, Bitmap thumb, String file) {
        if (thumb == null) {
            return null;
        }
        File mypath = getThumbnailFile(file, context, "png");
        if (mypath == null) {
            return null;
        }

        Helper.logD(mypath.getAbsolutePath());

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            thumb.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Throwable e) {
            Helper.logEx(context, e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Throwable e) {
                Helper.logEx(context, e);
            }
        }
        return mypath;
    }

    /**
     * Cuts at the last dot only: "a.tar.gz" gives "a.tar", ".hidden" gives "", and a name with no
     * dot comes back unchanged.
     */
    public static String stripExtension(String name) {
        if (name == null) {
            return null;
        }
        int pos = name.lastIndexOf(".");
        if (pos == -1) {
            return name;
        }
        return name.substring(0, pos);
    }
}

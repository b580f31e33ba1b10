/*
 * Cuts a time range out of an MP4 file and writes it to an output stream, as a task with UI hooks
 * that run before and after the background work. Before the work it broadcasts a busy action to
 * the recorder service and posts a notification. The background step parses the source with
 * mp4parser, moves the cut points onto sync samples, clips each track by sample index and writes a
 * new container. Afterwards it cancels the notification and broadcasts another action. The source
 * RandomAccessFile is kept in a field from parsing until writing because the tracks read sample
 * bytes from it, and the background step closes it and the output stream when it ends.
 */
package us.drabevan.screen.coroutineTasks;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.StringRes;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.ReadableByteChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.SchemeTypeBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.muxer.CencMp4TrackImplImpl;
import org.mp4parser.muxer.FileRandomAccessSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Mp4TrackImpl;
import org.mp4parser.muxer.PiffMp4TrackImpl;
import org.mp4parser.muxer.RandomAccessSource;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.ClippedTrack;
import org.mp4parser.tools.Path;

import unnamed.UiTaskListener;

import us.drabevan.screen.ExtensionsKt;
import us.drabevan.screen.R;
import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.helpers.NotificationHelper;
import org.mp4parser.PropertyBoxParserImpl;

public class TrimVideoCoroutineTask implements UiTaskListener {

    private final File file;
    private final FileOutputStream fileOutputDest;
    /**
     * Cut bounds in milliseconds; onDoingJob divides them by 1000 as integers, so 2500 becomes 2
     * seconds before cropping.
     */
    private final int startMs;
    private final int endMs;
    private NotificationManager notificationManager;
    private final int notificationId;
    private final Context context;
    /**
     * Read-only handle to the source, opened by createMovie. It must stay open until the container
     * is written, because the clipped tracks read sample bytes through it. onDoingJob closes it.
     */
    private RandomAccessFile sourceRaf;

    public TrimVideoCoroutineTask(Context context, File file, FileOutputStream fileOutputDest, int startMs, int endMs) {
        // Fixed id shared by notify and cancelNotification, so the post-execute step removes the
        // same notification that the pre-execute step posted.
        this.notificationId = 3;
        this.context = context;
        this.file = file;
        this.fileOutputDest = fileOutputDest;
        this.startMs = startMs;
        this.endMs = endMs;
        this.notificationManager = NotificationHelper.getNotificationManager(context);
    }

    private void cancelNotification() {
        notificationManager.cancel(notificationId);
    }

    /**
     * Closes without throwing and logs any IOException. A null argument is skipped, which covers
     * sourceRaf when createMovie failed before opening it.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            Helper.logEx(e);
        }
    }

    /**
     * Returns the time in seconds of a sync sample near cutHere. With next set, it is the first
     * sync sample strictly after cutHere; otherwise it is the last one at or before it, or 0 if
     * the first is already later. If none lies after cutHere, the last sync sample's time is
     * returned either way. With sync samples at 0, 2 and 4 s, cutHere 3 gives 4 for next and 2
     * otherwise, and cutHere 5 gives 4 both ways. The caller only calls this when the track has at
     * least one sync sample.
     */
    private double correctTimeToSyncSample(Track track, double cutHere, boolean next) {
        double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
        long currentSample = 0;
        double currentTime = 0;
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];


            // Sync sample numbers are 1-based while currentSample starts at 0, hence the +1.
            // binarySearch needs the sync sample array to be sorted, and the index it returns is
            // the slot that receives this sample's start time.
            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                // samplenumber is the current one
                timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            // Durations are in timescale units, so dividing by the timescale gives seconds; with a
            // timescale of 90000, a delta of 3000 adds 1/30 s.
            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
            currentSample++;

        }
        double previous = 0;
        for (double timeOfSyncSample : timeOfSyncSamples) {
            if (timeOfSyncSample > cutHere) {
                if (next) {
                    return timeOfSyncSample;
                } else {
                    return previous;
                }
            }
            previous = timeOfSyncSample;
        }
        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }

    private Movie createMovie(String filePath) throws IOException {
        File file = new File(filePath);
        // This stream's channel is only used to parse the box tree and is closed right after. The
        // RandomAccessFile opened next stays in sourceRaf for reading sample data later.
        FileInputStream fis = new FileInputStream(file);
        Movie m;
        try {
            sourceRaf = new RandomAccessFile(file, "r");
            m = createMovie(fis.getChannel(),
                    new FileRandomAccessSourceImpl(sourceRaf),
                    filePath);
        } finally {
            fis.close();
        }
        return m;
    }

    /**
     * Builds one track per TrackBox and picks the track class from the scheme type under the
     * sample entry's sinf box: cenc or cbc1, piff, or a plain track when the box is absent or
     * holds another type. Each track is named after the source path, with its track id in
     * brackets.
     */
    private Movie createMovie(ReadableByteChannel fc, RandomAccessSource randomAccessSourceImpl, String name) throws IOException {
        IsoFile isoFile = new IsoFile(fc, new PropertyBoxParserImpl());
        Movie m = new Movie();


        List<TrackBox> trackBoxes = isoFile.getMovieBox().getBoxes(TrackBox.class);
        for (TrackBox trackBox : trackBoxes) {

            SchemeTypeBox schm = (SchemeTypeBox) Path.getPath(trackBox, "mdia[0]/minf[0]/stbl[0]/stsd[0]/enc.[0]/sinf[0]/schm[0]");
            if (schm != null && (Objects.equals(schm.getSchemeType(), "cenc") || Objects.equals(schm.getSchemeType(), "cbc1"))) {
                m.addTrack(new CencMp4TrackImplImpl(trackBox.getTrackHeaderBox().getTrackId(), isoFile, randomAccessSourceImpl, name + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]"));
            } else if (schm != null && Objects.equals(schm.getSchemeType(), "piff")) {
                m.addTrack(new PiffMp4TrackImpl(trackBox.getTrackHeaderBox().getTrackId(), isoFile, randomAccessSourceImpl, name + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]"));
            } else {
                m.addTrack(new Mp4TrackImpl(trackBox.getTrackHeaderBox().getTrackId(), isoFile, randomAccessSourceImpl, name + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]"));
            }

        }
        // Copies the source movie header matrix so the output keeps the same display
        // transformation.
        m.setMatrix(isoFile.getMovieBox().getMovieHeaderBox().getMatrix());

        return m;
    }

    /**
     * Cuts the source between fromTime and endTime seconds and writes the result to
     * fileOutputDest. It returns false if the write throws IOException, and it closes the output
     * stream whatever the outcome.
     */
    private boolean crop(double fromTime, double endTime) throws Exception {
        Movie movie = createMovie(file.getAbsolutePath());
        List<Track> tracks = movie.getTracks();
        // The original tracks stay in the local list while the movie's list is emptied, so only
        // the clipped versions built below go into the output.
        movie.setTracks(new LinkedList<>());


        boolean timeCorrected = false;


        // Here we try to find a track that has sync samples. Since we can only start decoding
        // at such a sample we SHOULD make sure that the start of the new fragment is exactly
        // such a frame
        for (Track track : tracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                if (timeCorrected) {
                    // This exception here could be a false positive in case we have multiple tracks
                    // with sync samples at exactly the same positions. E.g. a single movie containing
                    // multiple qualities of the same video (Microsoft Smooth Streaming file)

                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                }
                // The start moves back to the last sync sample at or before it and the end moves
                // forward to the first sync sample after it, so the output begins on a frame that
                // decodes on its own. A zero end result, for example from a single sync sample at
                // time 0, is ignored and the requested end is kept.
                fromTime = correctTimeToSyncSample(track, fromTime, false);
                double correctEnd = correctTimeToSyncSample(track, endTime, true);
                if (correctEnd > 0) {
                    endTime = correctEnd;
                }
                timeCorrected = true;
            }
        }

        for (Track track : tracks) {
            long currentSample = 0;
            double currentTime = 0;
            long startSample1 = -1;
            long endSample1 = -1;

            // startSample1 ends as the last sample starting at or before fromTime, and endSample1
            // as the last starting at or before endTime; the loop stops at the first sample past
            // endTime. With 1 s samples, fromTime 2 and endTime 5, they become 2 and 5. Each track
            // is timed in its own timescale, so every track gets its own sample range for the same
            // times.
            for (int i = 0; i < track.getSampleDurations().length; i++) {
                long delta = track.getSampleDurations()[i];


                if (currentTime <= fromTime) {
                    // current sample is still before the new starttime
                    startSample1 = currentSample;
                }
                if (currentTime <= endTime) {
                    // current sample is after the new start time and still before the new endtime
                    endSample1 = currentSample;
                } else {
                    // current sample is after the end of the cropped video
                    break;
                }
                currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                currentSample++;
            }

            movie.addTrack(new ClippedTrack(track, startSample1, endSample1));
        }

        long start1 = System.currentTimeMillis();


        long start2 = System.currentTimeMillis();
        boolean result = true;
        long written = 0;
        try {
            // Writes the clipped movie into the output channel. The channel position afterwards is
            // the byte count, used only for the speed log.
            new DefaultMp4Builder().build(movie).writeContainer(fileOutputDest.getChannel());
            written = fileOutputDest.getChannel().position();


        } catch (IOException e) {
            Helper.logEx(e);
            result = false;
        } finally {
            fileOutputDest.close();
        }


        long start3 = System.currentTimeMillis();
        System.err.println("Building IsoFile took : " + (start2 - start1) + "ms");
        System.err.println("Writing IsoFile took  : " + (start3 - start2) + "ms");
        // Bytes per millisecond divided by 1000 gives MB/s, and max keeps the divisor at least 1
        // ms; 50,000,000 bytes in 2000 ms logs 25.
        System.err.println("Writing IsoFile speed : " + written / Math.max(1, start3 - start2) / 1000 + "MB/s");

        return result;
    }

    private void notify(@StringRes int msgId) {
        notificationManager.notify(this.notificationId, NotificationHelper.createNotificationBuilder(this.context, msgId));
    }

    /**
     * Broadcasts only while the recording service is running, and setPackage limits delivery to
     * receivers in this app.
     */
    private void startScreenRecorderService(String action) {
        if (ExtensionsKt.isRecordServiceRunning(context)) {
            Intent i = new Intent();
            i.setPackage(context.getPackageName());
            i.setAction(action);
            context.sendBroadcast(i);
        }
    }

    @Override
    public Boolean onDoingJob() {
        try {
            // Any Throwable is logged and reported as false, including the RuntimeException that
            // crop throws for a second sync-sample track. Both streams are closed in every case.
            return crop(startMs / 1000, endMs / 1000);
        } catch (Throwable e) {
            Helper.logEx(context, e);
        } finally {
            closeQuietly(fileOutputDest);
            closeQuietly(sourceRaf);
        }

        return false;
    }

    @Override
    public void onPostExecuteOnUI(Object result) {
        // Unboxes the background result and forwards it to the boolean overload.
        onPostExecuteOnUI(((Boolean) result).booleanValue());
    }

    public void onPostExecuteOnUI(boolean result) {
        // Removes the trim notification first, then sends the show-notification action to the
        // recorder service.
        cancelNotification();
        startScreenRecorderService("us.drabevan.screen.service.ScreenRecorderService.ACTION_SHOW_NOTIFICATION_WITH_AUDIO");
    }

    @Override
    public void onPreExecuteOnUI() {
        // Marks the recorder service busy before the trim begins, then posts the trim-started
        // notification under the shared id.
        startScreenRecorderService("us.drabevan.screen.service.ScreenRecorderService.ACTION_BUSY");
        notify(R.string.trim_started);
    }
}

// Stand-in for what a phone has and Robolectric lacks: the system's consent screen for screen capture and the Settings screens the app opens, the microphone, the speaker for short sounds, the accelerometer, and the encoders' output made with the machine's ffmpeg.
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.MediaFormat;
import android.media.projection.MediaProjectionManager;
import android.provider.Settings;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {
    /** The encoders' input surfaces, by the surface a virtual display draws into. */
    static final Map<Surface, MediaCodecShadow> SURFACES = new ConcurrentHashMap<>();
    private static final Map<String, List<byte[]>> H264 = new ConcurrentHashMap<>();
    private static byte[] silentAac;

    private Phone() {
    }

    /**
     * What the device has before the app runs (and no recording an earlier start left running):
     * the system's consent screen for screen capture, the Settings app's overlay-permission and
     * developer-options screens, a microphone in a quiet room (silence, in real time), a player
     * for short sounds and an accelerometer.
     */
    public static void install() {
        try {
            ScreenCapture.stopAll();
            MediaMuxerShadow.OUTPUTS.clear();
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        BroadcastReceiverShadow.appStarted();
        ComponentName consent = app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(consent);
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter developer = new IntentFilter(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        IntentFilter overlay = new IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        overlay.addDataScheme("package");
        for (IntentFilter filter : new IntentFilter[]{developer, overlay}) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        }
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private final long start = System.nanoTime();
            private long bytes;

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean isBlocking) {
                int bytesPerSecond = record.getSampleRate() * record.getChannelCount()
                        * (record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
                bytes += size;
                long due = start + bytes * 1000000000L / bytesPerSecond;
                try {
                    Thread.sleep(Math.max(0, (due - System.nanoTime()) / 1000000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++) {
                    buffer.put(i, (byte) 0);
                }
                return size;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * H.264 frames of a moving test picture at the size, each an IDR picture (Annex B slices);
     * the sequence and picture parameter sets come first, as csd-0 and csd-1.
     */
    static List<byte[]> h264(int width, int height) {
        return H264.computeIfAbsent(width + "x" + height, size -> {
            byte[] stream = ffmpeg("-f", "lavfi", "-i", "testsrc2=size=" + size + ":rate=30", "-frames:v", "30",
                    "-c:v", "libx264", "-preset", "ultrafast", "-g", "1", "-bf", "0", "-crf", "35",
                    "-pix_fmt", "yuv420p", "-f", "h264", "-");
            List<byte[]> frames = new ArrayList<>();
            byte[][] sets = new byte[2][];
            for (byte[] nal : nalUnits(stream)) {
                int type = nal[4] & 0x1f;
                if (type == 7 || type == 8) {
                    sets[type - 7] = sets[type - 7] == null ? nal : sets[type - 7];
                } else if (type == 5) {
                    frames.add(nal);
                }
            }
            frames.add(0, sets[0]);
            frames.add(1, sets[1]);
            return frames;
        });
    }

    /** One AAC-LC frame of silence (1024 samples, mono, 44.1 kHz), without its ADTS header. */
    static synchronized byte[] silentAac() {
        if (silentAac == null) {
            byte[] adts = ffmpeg("-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "0.5",
                    "-c:a", "aac", "-b:a", "64k", "-f", "adts", "-");
            int last = 0;
            int length = 0;
            for (int i = 0; i < adts.length; i += length) {
                last = i;
                length = ((adts[i + 3] & 3) << 11) | ((adts[i + 4] & 0xff) << 3) | ((adts[i + 5] & 0xff) >> 5);
            }
            silentAac = java.util.Arrays.copyOfRange(adts, last + 7, last + length);
        }
        return silentAac;
    }

    /** Splits an Annex B stream into its NAL units, each with a four-byte start code. */
    private static List<byte[]> nalUnits(byte[] stream) {
        List<byte[]> units = new ArrayList<>();
        int start = -1;
        for (int i = 0; i + 3 <= stream.length; i++) {
            boolean code = i + 3 < stream.length && stream[i] == 0 && stream[i + 1] == 0
                    && (stream[i + 2] == 1 || stream[i + 2] == 0 && stream[i + 3] == 1);
            if (code || i + 3 == stream.length) {
                if (start >= 0) {
                    int end = code ? i : stream.length;
                    ByteArrayOutputStream unit = new ByteArrayOutputStream();
                    unit.writeBytes(new byte[]{0, 0, 0, 1});
                    unit.write(stream, start, end - start);
                    units.add(unit.toByteArray());
                }
                if (code) {
                    i += stream[i + 2] == 1 ? 2 : 3;
                    start = i + 1;
                }
            }
        }
        return units;
    }

    /**
     * An MP4 of the tracks the muxer was given: an H.264 track (Annex B samples, csd-0 and csd-1)
     * and an AAC track (raw frames, csd-0), at the frame rate their times give.
     */
    static byte[] mp4(List<MediaFormat> formats, List<List<byte[]>> samples, List<List<Long>> times) throws IOException {
        File dir = Files.createTempDirectory("muxer").toFile();
        List<String> args = new ArrayList<>();
        for (int track = 0; track < formats.size(); track++) {
            MediaFormat format = formats.get(track);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            File file = new File(dir, "track" + track);
            if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(format.getString(MediaFormat.KEY_MIME))) {
                stream.writeBytes(bytes(format.getByteBuffer("csd-0")));
                stream.writeBytes(bytes(format.getByteBuffer("csd-1")));
                samples.get(track).forEach(stream::writeBytes);
                List<Long> t = times.get(track);
                long fps = t.size() < 2 ? 30 : Math.max(1, Math.round((t.size() - 1) * 1e6 / Math.max(1, t.get(t.size() - 1) - t.get(0))));
                args.addAll(List.of("-framerate", String.valueOf(fps), "-f", "h264", "-i", file.getPath()));
            } else {
                byte[] config = bytes(format.getByteBuffer("csd-0"));
                int profile = ((config[0] & 0xff) >> 3) - 1;
                int rate = ((config[0] & 7) << 1) | ((config[1] & 0xff) >> 7);
                int channels = (config[1] >> 3) & 0xf;
                for (byte[] frame : samples.get(track)) {
                    int length = frame.length + 7;
                    stream.writeBytes(new byte[]{(byte) 0xff, (byte) 0xf1, (byte) ((profile << 6) | (rate << 2) | (channels >> 2)),
                            (byte) (((channels & 3) << 6) | (length >> 11)), (byte) (length >> 3), (byte) (((length & 7) << 5) | 0x1f), (byte) 0xfc});
                    stream.writeBytes(frame);
                }
                args.addAll(List.of("-f", "aac", "-i", file.getPath()));
            }
            Files.write(file.toPath(), stream.toByteArray());
        }
        File mp4 = new File(dir, "out.mp4");
        args.addAll(List.of("-c", "copy", mp4.getPath()));
        ffmpeg(args.toArray(new String[0]));
        byte[] bytes = Files.readAllBytes(mp4.toPath());
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
        return bytes;
    }

    private static byte[] bytes(ByteBuffer buffer) {
        ByteBuffer copy = buffer.duplicate();
        copy.rewind();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return bytes;
    }

    /** Runs the machine's ffmpeg and gives what it writes to its output. */
    private static byte[] ffmpeg(String... args) {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(List.of(args));
        byte[] out = Device.run(command.toArray(new String[0]));
        if (out == null) {
            throw new IllegalStateException("ffmpeg failed: " + command);
        }
        return out;
    }
}

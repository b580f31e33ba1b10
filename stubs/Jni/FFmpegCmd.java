// Stand-in for the native FFmpeg command library's FFmpegCmd: runs the machine's ffmpeg program.
package Jni;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.FFmpegCallback;

public final class FFmpegCmd {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");

    private FFmpegCmd() {
    }

    /**
     * Runs an ffmpeg command line (cmd[0] is "ffmpeg", looked up on the PATH) and waits for it. While
     * it runs, each "time=" of ffmpeg's progress is reported as a part of duration (in
     * microseconds; not when duration is 0), then onSuccess or onFailure; all on the calling thread.
     */
    public static void exec(String[] cmd, long duration, FFmpegCallback callback) {
        boolean success = false;
        Process process = null;
        try {
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            process.getOutputStream().close();
            try (Reader reader = new InputStreamReader(process.getInputStream())) {
                final StringBuilder line = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    // ffmpeg ends its progress lines with '\r'
                    if (c == '\r' || c == '\n') {
                        reportProgress(line, duration, callback);
                        line.setLength(0);
                    } else {
                        line.append((char) c);
                    }
                }
            }
            success = process.waitFor() == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
        }
        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    private static void reportProgress(CharSequence line, long duration, FFmpegCallback callback) {
        final Matcher m = TIME.matcher(line);
        if (duration > 0 && m.find()) {
            final double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                    + Double.parseDouble(m.group(3));
            callback.onProgress((float) Math.min(1.0, seconds * 1000000.0 / duration));
        }
    }
}

/*
 * Writer that turns written characters into debug log lines under one tag: characters collect in a
 * buffer, each newline emits the buffered text without the newline, and flush or close emit any
 * partial line.
 */
package unnamed;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.Writer;

public class LogcatWriter extends Writer {

    @NonNull
    public final String tag;

    @NonNull
    public StringBuilder buffer = new StringBuilder(128);

    public LogcatWriter(@NonNull final String theTag) {
        tag = theTag;
    }

    @Override
    public void close() {
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }

    public final void flushBuffer() {
        // Empty buffers are skipped, so blank lines and repeated flushes log nothing.
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }

    }

    @Override
    public void write(@NonNull final char[] cbuf, final int off, final int len) {
        for (int i = 0; i < len; i++) {
            final char c = cbuf[off + i];
            if (c == '\n') {
                flushBuffer();
            } else {
                buffer.append(c);
            }
        }
    }

}

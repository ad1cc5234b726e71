/*
 * Reads text lines from a byte stream through one 8192-byte buffer and accepts only the charset in
 * Encodings.SUPPORTED. readLine returns the bytes up to the next '\n' with one '\r' before it
 * removed. When a line spans several reads, its bytes are gathered in a side buffer. Calls are
 * serialized on the source stream, and after close readLine throws IOException.
 */
package jp.obnotia.vamp.player.support;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

final class LineReader implements Closeable {

    private final InputStream source;
    final Charset charset;
    private byte[] buffer;
    private int position;
    private int limit;

    private LineReader(InputStream source, int capacity, Charset charset) {
        if (source == null || charset == null) {
            throw new NullPointerException();
        }
        if (!charset.equals(Encodings.SUPPORTED)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.source = source;
        this.charset = charset;
        this.buffer = new byte[8192];
    }

    public LineReader(InputStream source, Charset charset) {
        this(source, 8192, charset);
    }

    /**
     * Refills from the start of the buffer; end of stream throws EOFException, which readLine
     * passes on to its caller.
     */
    private void fill() throws IOException {
        int result = source.read(buffer, 0, buffer.length);
        if (result == -1) {
            throw new EOFException();
        }
        position = 0;
        limit = result;
    }

    public final String readLine() throws IOException {
        synchronized (source) {
            if (buffer == null) {
                throw new IOException("LineReader is closed");
            }
            if (position >= limit) {
                fill();
            }
            // Fast path for a line that lies wholly inside the buffer. Example: bytes "ab\r\ncd"
            // from position 0 find '\n' at 3, so end is 2, the line is "ab" and position becomes
            // 4.
            for (int pos = position; pos != limit; ++pos) {
                if (buffer[pos] == '\n') {
                    int end = (pos != position && buffer[pos - 1] == '\r')
                            ? pos - 1
                            : pos;
                    String line = new String(
                            buffer, position, end - position, charset.name());
                    position = pos + 1;
                    return line;
                }
            }
            // Slow path when no newline is left; the toString override removes a trailing '\r',
            // which also covers a "\r\n" split across two reads.
            ByteArrayOutputStream out =
                    new ByteArrayOutputStream((limit - position) + 80) {
                @Override
                public String toString() {
                    int length = (count > 0 && buf[count - 1] == '\r')
                            ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };

            loop:
            while (true) {
                out.write(buffer, position, limit - position);
                // Marks the buffer empty before refilling, so if fill throws, the next readLine
                // refills instead of returning bytes already copied into out.
                limit = -1;
                fill();
                for (int pos = position; pos != limit; ++pos) {
                    if (buffer[pos] == '\n') {
                        // Copies the bytes before the newline but not the newline itself, then
                        // moves position past it.
                        if (pos != position) {
                            out.write(buffer, position, pos - position);
                        }
                        position = pos + 1;
                        break loop;
                    }
                }
            }
            return out.toString();
        }
    }

    @Override
    public final void close() throws IOException {
        synchronized (source) {
            // A second close finds buffer null and does nothing.
            if (buffer != null) {
                buffer = null;
                source.close();
            }
        }
    }

}

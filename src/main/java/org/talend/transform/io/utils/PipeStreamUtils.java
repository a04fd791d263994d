package org.talend.transform.io.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Turns a producer writing to an output stream into an input stream: the producer runs on its own
 * thread and writes into a pipe that the caller reads.
 */
public final class PipeStreamUtils {

    private static final int PIPE_SIZE = 64 * 1024;

    /**
     * Writes the stream that the returned input stream reads.
     */
    public interface PipeProducer {
        void execute(OutputStream out) throws IOException;
    }

    private PipeStreamUtils() {
    }

    /**
     * @return the stream of what the producer writes; an IOException of the producer is thrown by
     *         the read that reaches the end of its output
     */
    public static InputStream get(final PipeProducer producer) throws IOException {
        final IOException[] failure = new IOException[1];
        final PipedInputStream in = new PipedInputStream(PIPE_SIZE) {

            @Override
            public synchronized int read() throws IOException {
                return checked(super.read());
            }

            @Override
            public synchronized int read(byte[] b, int off, int len) throws IOException {
                return checked(super.read(b, off, len));
            }

            private int checked(int n) throws IOException {
                synchronized (failure) {
                    if (n < 0 && failure[0] != null) {
                        throw failure[0];
                    }
                }
                return n;
            }
        };
        final PipedOutputStream out = new PipedOutputStream(in);
        // The producer's close only flushes: the pipe ends when the producer returns, so the reader
        // reaches the end once the producer is done
        final OutputStream producerOut = new FilterOutputStream(out) {

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        };
        Thread thread = new Thread(() -> {
            try {
                producer.execute(producerOut);
            } catch (IOException e) {
                synchronized (failure) {
                    failure[0] = e;
                }
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    // the reader has gone
                }
            }
        }, "PipeStreamProducer");
        thread.setDaemon(true);
        thread.start();
        return in;
    }
}

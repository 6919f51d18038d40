/*
 * Wraps a Writer so that writes and flushes from several threads take turns on one ReentrantLock,
 * which keeps each write call's characters contiguous in the wrapped writer. close passes straight
 * through without taking the lock.
 */
package com.elnovio.commons.performance.gmeter;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.locks.ReentrantLock;

public class SynchronizedFileWriter extends Writer {

    private final ReentrantLock _lock = new ReentrantLock();
    private Writer _writer;

    public SynchronizedFileWriter(Writer writer) {
        _writer = writer;
    }

    @Override
    public void close() throws IOException {
        _writer.close();
    }

    @Override
    public void flush() throws IOException {
        try {
            _lock.lock();
            _writer.flush();
        } finally {
            _lock.unlock();
        }
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        try {
            _lock.lock();
            _writer.write(cbuf, off, len);
        } finally {
            _lock.unlock();
        }
    }
}

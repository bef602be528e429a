/*
 * Buffers log entries per instance in memory and appends them to that instance's file on one
 * background thread shared by all loggers. log() stamps an entry, queues it under the instance
 * lock, echoes it to logcat in debug mode, then chooses a flush by severity: none, asynchronous,
 * synchronous, or a synchronous flush of every logger ever created. A flush swaps the pending list
 * for a fresh one under the lock and hands the old list to the executor, so file writes for all
 * loggers run one at a time in submission order. The helper methods turn thread dumps and
 * throwables into a tagged detail block.
 */
package com.evlerio.reader.common.diagnostic;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class Logger {
    /**
     * One thread serves every logger, so writes never overlap, and a waiting flushSync also waits
     * for any batches submitted before it.
     */
    private static final ScheduledExecutorService executor;
    /**
     * Every constructed logger is added here and never removed, so each instance stays reachable
     * for the life of the process and is included in a DISASTER-level flush.
     */
    private static final ConcurrentLinkedQueue loggers;
    /**
     * Entries not yet handed to the executor, guarded by lock. A flush replaces the list rather
     * than clearing it, so the executor task alone owns the list it received.
     */
    private LinkedList pending;
    private final boolean debugEnabled;
    /**
     * Package-private so the write tasks can read the target path.
     */
    final File file;
    /**
     * The lock is the logger itself, so outside code that synchronizes on a logger instance
     * contends with log() and the flushes.
     */
    private final Object lock;

    static {
        executor = Executors.newSingleThreadScheduledExecutor();
        loggers = new ConcurrentLinkedQueue();
    }

    public Logger(File file) {
        this(file, false);
    }

    public Logger(File file, boolean enableDebug) {
        this.pending = new LinkedList();
        this.lock = this;
        this.file = file;
        this.debugEnabled = enableDebug;
        loggers.add(this);
    }

    public boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    /**
     * Takes a snapshot of the stacks of all live threads at this moment. Each thread's toString()
     * line is followed by its frames, one per line and indented by a tab.
     */
    public void logWithThreadStacks(LogLevel level, String tag) {
        Map stacksByThread = Thread.getAllStackTraces();
        StringWriter sw = new StringWriter();
        PrintWriter message = new PrintWriter(sw);

        for (Map.Entry entry : (Set<Map.Entry>) stacksByThread.entrySet()) {
            Thread t = (Thread) entry.getKey();
            StackTraceElement[] stack = (StackTraceElement[]) entry.getValue();
            message.println(t.toString());

            for (StackTraceElement element : stack) {
                message.print("\t");
                message.println(element.toString());
            }
        }

        message.flush();
        message.close();
        this.logWithDetail(level, tag, sw.toString());
    }

    /**
     * tr must be non-null. printStackTrace also writes any causes, so the whole chain ends up in
     * one entry.
     */
    public void logWithThrowable(LogLevel level, String tag, Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        pw.close();
        this.logWithDetail(level, tag, sw.toString());
    }

    public void logWithDetail(LogLevel level, String tag, String detail) {
        // Wraps the detail between markers. For example, tag "net" and detail "timeout\n" give
        // ">>>net\ntimeout\n<<<". A stack-trace detail ends with a newline, so "<<<" lands on its
        // own line.
        this.log(level, String.format(Locale.getDefault(), ">>>%s\n%s<<<", new Object[]{tag, detail}));
    }

    public void log(LogLevel level, String message) {
        // In debug mode only entries above INFO are recorded.
        if (!this.debugEnabled || level.ordinal() > LogLevel.INFO.ordinal()) {
            // Outside debug mode the filter above keeps every level, INFO included.
            LogEntry entry = new LogEntry(level, message);
            // The lock covers only the append. The logcat echo and the flush decision run outside
            // it.
            synchronized (this.lock) {
                this.pending.add(entry);
            }

            if (this.debugEnabled) {
                // Because INFO is already dropped in debug mode, only EVENT reaches Log.i.
                // WARNING, ERROR and DISASTER go to Log.e.
                if (level.ordinal() >= LogLevel.WARNING.ordinal()) {
                    Log.e("logger", entry.toString());
                } else {
                    Log.i("logger", entry.toString());
                }
            }

            this.flushByLevel(level);
        }

    }

    public void flushAsync() {
        synchronized (this.lock) {
            // An empty list submits nothing and returns at once.
            if (this.pending.size() < 1) {
                return;
            }

            // Swapping under the lock sends later log() calls to the new list, and the submitted
            // list is never changed again.
            final LinkedList pendingAsync = this.pending;
            this.pending = new LinkedList();
            executor.submit(new AsyncWriteTask(this, pendingAsync));
        }
    }

    /**
     * Blocks the caller until this batch is written. Any exception from get(), interruption
     * included, is swallowed. If nothing is pending, it returns without waiting for batches
     * already queued.
     */
    public void flushSync() {
        Future future;
        synchronized (this.lock) {
            if (this.pending.size() < 1) {
                return;
            }

            LinkedList pendingSync = this.pending;
            this.pending = new LinkedList();
            // The future is taken inside the lock but awaited outside it, so other threads can
            // keep logging while this one waits.
            future = executor.submit(new SyncWriteTask(this, pendingSync));
        }

        try {
            future.get();
        } catch (Throwable ignored) {
            ;
        }
    }

    // Chooses between flushing every logger, flushing this one synchronously, or asynchronously.
    private void flushByLevel(LogLevel level) {
        boolean promoteToFlushAll;
        boolean promoteToFlushSync;
        boolean shouldFlushAsync;
        // Debug: EVENT writes asynchronously, WARNING and ERROR synchronously, DISASTER flushes
        // all loggers. Otherwise INFO and EVENT stay buffered until a later WARNING or higher
        // flushes the list that holds them.
        if (this.debugEnabled) {
            promoteToFlushAll = level.ordinal() >= LogLevel.DISASTER.ordinal();
            promoteToFlushSync = level.ordinal() >= LogLevel.WARNING.ordinal();
            shouldFlushAsync = level.ordinal() >= LogLevel.EVENT.ordinal();
        } else {
            promoteToFlushAll = level.ordinal() >= LogLevel.DISASTER.ordinal();
            promoteToFlushSync = level.ordinal() >= LogLevel.ERROR.ordinal();
            shouldFlushAsync = level.ordinal() >= LogLevel.WARNING.ordinal();
        }

        if (promoteToFlushAll) {
            // Each logger's flushSync waits for its own batch. When the loop ends, every
            // registered logger's pending entries are on disk.
            for (Logger l : (ConcurrentLinkedQueue<Logger>) loggers) {
                l.flushSync();
            }
        } else if (promoteToFlushSync) {
            this.flushSync();
        } else if (shouldFlushAsync) {
            this.flushAsync();
        }

    }

    /**
     * Opens the file in append mode so batches accumulate, creating missing parent directories
     * first. Any failure prints the stack trace and that batch is dropped, not re-queued.
     */
    private static void writeToFile(LinkedList pending, File file) {
        FileOutputStream outputStream = null;

        try {
            File parentDir = file.getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
            }

            outputStream = new FileOutputStream(file, true);
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);
            // Writes UTF-8 whatever the platform's default charset is.
            OutputStreamWriter osw = new OutputStreamWriter(bos, "utf-8");
            PrintWriter pw = new PrintWriter(osw, false);

            for (LogEntry entry : (LinkedList<LogEntry>) pending) {
                pw.println(entry.toString());
            }

            pw.flush();
            pw.close();
        } catch (Throwable error) {
            error.printStackTrace();
        } finally {
            // Closes the underlying stream even when an exception skipped pw.close().
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable ignored) {
                    ;
                }
            }

        }

    }

    /**
     * Thresholds compare ordinals, so the order of these constants defines severity.
     */
    public enum LogLevel {
        INFO,
        EVENT,
        WARNING,
        ERROR,
        DISASTER;
    }

    static class LogEntry {
        private final long time;
        private final LogLevel level;
        private final String message;

        LogEntry(LogLevel level, String message) {
            // The time is taken when log() runs, not when the entry is written to the file.
            this.time = System.currentTimeMillis();
            this.level = level;
            this.message = message;
        }

        @Override
        public String toString() {
            // A new formatter is built on each call, so no formatter instance is shared between
            // threads. Output is a local-time stamp with milliseconds, the level name in brackets,
            // then the message.
            return String.format(Locale.getDefault(), "%s [%s] %s",
                    new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new java.util.Date(this.time)),
                    this.level.name(), this.message);
        }
    }

    /**
     * Behaves the same as SyncWriteTask. Only the flush that submits it differs.
     */
    static class AsyncWriteTask implements Runnable {
        private final Logger logger;
        private final LinkedList pending;

        AsyncWriteTask(Logger logger, LinkedList pending) {
            this.logger = logger;
            this.pending = pending;
        }

        @Override
        public void run() {
            writeToFile(this.pending, this.logger.file);
        }
    }

    static class SyncWriteTask implements Runnable {
        private final Logger logger;
        private final LinkedList pending;

        SyncWriteTask(Logger logger, LinkedList pending) {
            this.logger = logger;
            this.pending = pending;
        }

        @Override
        public void run() {
            writeToFile(this.pending, this.logger.file);
        }
    }
}

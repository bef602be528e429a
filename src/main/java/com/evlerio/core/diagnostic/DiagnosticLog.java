/*
 * Process-wide logging entry point that forwards entries to one Logger once setOutput has picked a
 * file; until then every log call is discarded.
 */
package com.evlerio.core.diagnostic;

import com.evlerio.reader.common.diagnostic.Logger;
import com.evlerio.reader.common.diagnostic.Logger.LogLevel;

import java.io.File;
import java.util.Locale;

/**
 * The app's diagnostic log: one file logger, set at start-up; entries before that are dropped.
 */
public class DiagnosticLog {
    private static final DiagnosticLog instance = new DiagnosticLog();
    private volatile Logger logger = null;

    public static DiagnosticLog get() {
        return instance;
    }

    public void setOutput(File file) {
        this.logger = new Logger(file);
    }

    public void log(LogLevel level, String tag, String msg) {
        // The field is read once into a local, so a concurrent setOutput cannot swap it between
        // the null check and the call.
        Logger output = this.logger;
        if (output != null) {
            output.logWithDetail(level, tag, msg);
        }
    }

    public void logFormat(LogLevel level, String tag, String format, Object... args) {
        log(level, tag, String.format(Locale.getDefault(), format, args));
    }
}

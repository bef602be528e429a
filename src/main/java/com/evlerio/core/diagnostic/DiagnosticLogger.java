package com.evlerio.core.diagnostic;

import com.evlerio.reader.common.diagnostic.Logger;
import com.evlerio.reader.common.diagnostic.Logger.LogLevel;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A file logger of its own (the crash log); a DISASTER entry is on disk when log() returns.
 */
public class DiagnosticLogger {
    private Logger logger = null;

    public DiagnosticLogger() {
    }

    public void setOutput(File file) {
        this.logger = new Logger(file);
    }

    /**
     * Returns before building anything until setOutput has run. A null throwable still adds a
     * newline after the message, but no trace.
     */
    public void log(LogLevel level, String tag, String msg, Throwable tr) {
        if (this.logger == null) {
            return;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (tr != null) {
            tr.printStackTrace(pw);
        }
        pw.flush();
        this.logger.logWithDetail(level, tag, msg + "\n" + sw);
    }
}

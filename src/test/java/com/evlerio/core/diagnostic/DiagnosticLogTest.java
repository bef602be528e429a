/*
 * Checks that an INFO entry written to the shared DiagnosticLog stays in memory, with no file
 * created, until a DISASTER entry is logged through a separate DiagnosticLogger. After that, the
 * crash file holds a timestamped block with the message and stack trace. The debug file then ends
 * with the earlier INFO block, so the disaster flushed the other log as well.
 */
package com.evlerio.core.diagnostic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlerio.reader.common.diagnostic.Logger.LogLevel;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiagnosticLogTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void infoStaysBufferedUntilADisasterFlushesEveryLog() throws Exception {
        File debug = new File(dir.getRoot(), "Diagnostic/debug.log");
        File crash = new File(dir.getRoot(), "Diagnostic/crash.log");
        DiagnosticLog.get().setOutput(debug);
        DiagnosticLog.get().logFormat(LogLevel.INFO, "nav", "got an intent(action=%s)", "VIEW");
        // The file must not exist yet, because an INFO entry alone is not written out.
        assertFalse(debug.exists());

        DiagnosticLogger crashLog = new DiagnosticLogger();
        crashLog.setOutput(crash);
        crashLog.log(LogLevel.DISASTER, "crash", "crash detected!", new IllegalStateException("boom"));

        String crashText = new String(Files.readAllBytes(crash.toPath()), "utf-8");
        // Expected shape: a millisecond timestamp, then [DISASTER] and the tag after >>>, then the
        // message and trace lines, closed by <<< and a newline; (?s) lets .* span the trace's
        // lines.
        assertTrue(crashText, crashText.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[DISASTER\\] >>>crash\ncrash detected!\n"
                + "java.lang.IllegalStateException: boom\n.*<<<\n"));
        String debugText = new String(Files.readAllBytes(debug.toPath()), "utf-8");
        assertTrue(debugText, debugText.endsWith(" [INFO] >>>nav\ngot an intent(action=VIEW)<<<\n"));
    }
}

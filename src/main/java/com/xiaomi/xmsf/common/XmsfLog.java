/*
 * Static error-logging facade that forwards to a replaceable ILogger, which logs through Android's
 * Log by default.
 */
package com.xiaomi.xmsf.common;

public abstract class XmsfLog {
    private static ILogger sLogger = new DefaultLogger();

    public static void setLoggger(ILogger logger) {
        sLogger = logger;
    }

    public static void e(String className, String method, Throwable throwable) {
        sLogger.e(className, method, throwable);
    }
}

/*
 * Error sink that receives a class name, a method name and a throwable.
 */
package com.xiaomi.xmsf.common;

public interface ILogger {
    void e(String className, String method, Throwable throwable);
}

/*
 * Checked exception whose only content is the detail message passed to its constructor.
 */
package com.xiaomi.micloud.exception;

public class FileTooLargeException extends Exception {
    public FileTooLargeException(String detailMessage) {
        super(detailMessage);
    }
}

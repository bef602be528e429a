/*
 * Checked exception that just forwards a detail message to Exception and adds no fields.
 */
package com.xiaomi.micloud.exception;

public class InvalidWritePositionException extends Exception {
    public InvalidWritePositionException(String detailMessage) {
        super(detailMessage);
    }
}

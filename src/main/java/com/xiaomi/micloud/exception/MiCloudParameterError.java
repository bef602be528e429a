/*
 * Checked exception built with or without a message, adding no state beyond Exception.
 */
package com.xiaomi.micloud.exception;

public class MiCloudParameterError extends Exception {
    public MiCloudParameterError() {
    }

    public MiCloudParameterError(String message) {
        super(message);
    }
}

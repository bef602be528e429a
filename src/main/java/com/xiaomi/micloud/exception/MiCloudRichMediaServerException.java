/*
 * Subclass of MiCloudServerException that forwards its integer code unchanged to that constructor.
 */
package com.xiaomi.micloud.exception;

public class MiCloudRichMediaServerException extends MiCloudServerException {
    public MiCloudRichMediaServerException(int code) {
        super(code);
    }
}

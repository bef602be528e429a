/*
 * Checked exception for ad errors, with constructors taking nothing, a message or a cause.
 */
package com.xiaomi.miui.ad.exception;

/**
 *
 *专用异常类.
 */
public class AdException extends Exception {
  public AdException() {}

  public AdException(String message) {
    super(message);
  }

  public AdException(Throwable cause) {
    super(cause);
  }
}

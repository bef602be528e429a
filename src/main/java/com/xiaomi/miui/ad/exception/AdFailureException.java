/*
 * AdException subtype for failures; catching AdException also catches it.
 */
package com.xiaomi.miui.ad.exception;

public class AdFailureException extends AdException {
  public AdFailureException() {}

  public AdFailureException(String message) {
    super(message);
  }

  public AdFailureException(Throwable cause) {
    super(cause);
  }
}

package com.evlerio.reader.common.webservices;

/**
 * The answer of an app web API call: statusCode 0 means success, value holds the data.
 */
public class WebResult<T> {
    /**
     * Stays -1 until a result is filled in, so an unset result never reads as success.
     */
    public int statusCode = -1;
    public T value = null;

    public WebResult() {
    }
}

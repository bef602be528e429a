package com.xiaomi.payment.base;

/**
 * Receives the failures of a screen's task.
 */
public abstract class BaseErrorHandleTaskAdapter<R extends BaseErrorHandleTask.Result> {

    /**
     * The default does nothing; subclasses override it to react.
     */
    protected void handleError(String message, int errorCode, R result) {
    }
}

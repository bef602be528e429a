/*
 * Callbacks for each stage of a work item's life, from start through progress to success, failure
 * or cancellation. onCheckError lets a listener rate an error as ignored, passed or failed.
 */
package com.xiaomi.xmsf.common;

public interface IAsyncWorkProgressListener {
    void onStarted(AsyncWorkItem workItem);

    void onExecuting(AsyncWorkItem workItem);

    void onProgress(AsyncWorkItem workItem);

    void onPaused(AsyncWorkItem workItem);

    void onSucceeded(AsyncWorkItem workItem);

    CheckErrorResult onCheckError(AsyncWorkItem workItem, AsyncWorkItem.WorkExecutionResult result);

    void onFailed(AsyncWorkItem workItem);

    void onCanceled(AsyncWorkItem workItem);

    public enum CheckErrorResult {
        Ignored,
        Passed,
        Failed
    }
}

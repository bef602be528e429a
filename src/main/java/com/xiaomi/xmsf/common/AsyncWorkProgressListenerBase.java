/*
 * Gives every progress callback an empty body, so subclasses override only the events they need.
 */
package com.xiaomi.xmsf.common;

public abstract class AsyncWorkProgressListenerBase implements IAsyncWorkProgressListener {

    @Override
    public void onStarted(AsyncWorkItem item)
    {

    }

    @Override
    public void onExecuting(AsyncWorkItem item)
    {

    }

    @Override
    public void onProgress(AsyncWorkItem item)
    {

    }

    @Override
    public void onPaused(AsyncWorkItem item)
    {

    }

    @Override
    public void onSucceeded(AsyncWorkItem item)
    {

    }

    @Override
    public void onCanceled(AsyncWorkItem item)
    {

    }

    @Override
    public CheckErrorResult onCheckError(AsyncWorkItem item, AsyncWorkItem.WorkExecutionResult result)
    {
        // Error checks default to Ignored; a subclass must override this to react to a
        // WorkExecutionResult.
        return CheckErrorResult.Ignored;
    }

    @Override
    public void onFailed(AsyncWorkItem item)
    {

    }
}

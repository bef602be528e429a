/*
 * Forwards each IAsyncWorkProgressListener callback unchanged to the listener wrapped at
 * construction, and passes back that listener's onCheckError answer as its own. A subclass can
 * override a single callback and call super to still reach the wrapped listener.
 */
package com.xiaomi.xmsf.common;

public class AsyncWorkProgressListenerProxy implements IAsyncWorkProgressListener
{
    /**
     * Fixed at construction; every callback dereferences it, so passing null makes each callback
     * throw NullPointerException.
     */
    private final IAsyncWorkProgressListener mStubListener;

    public AsyncWorkProgressListenerProxy(IAsyncWorkProgressListener listener)
    {
        mStubListener = listener;
    }

    @Override
    public void onStarted(AsyncWorkItem item)
    {
        mStubListener.onStarted(item);
    }

    @Override
    public void onExecuting(AsyncWorkItem item)
    {
        mStubListener.onExecuting(item);
    }

    @Override
    public void onProgress(AsyncWorkItem item)
    {
        mStubListener.onProgress(item);
    }

    @Override
    public void onPaused(AsyncWorkItem item)
    {
        mStubListener.onPaused(item);
    }

    @Override
    public void onSucceeded(AsyncWorkItem item)
    {
        mStubListener.onSucceeded(item);
    }

    @Override
    public void onCanceled(AsyncWorkItem item)
    {
        mStubListener.onCanceled(item);
    }

    @Override
    public CheckErrorResult onCheckError(AsyncWorkItem item, AsyncWorkItem.WorkExecutionResult result)
    {
        // The return value passes through unchanged.
        return mStubListener.onCheckError(item, result);
    }

    @Override
    public void onFailed(AsyncWorkItem item)
    {
        mStubListener.onFailed(item);
    }
}

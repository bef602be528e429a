/*
 * Contract for one asynchronous job tied to one work item: started on a supplied pool, paused,
 * cancelled, and observed through progress listeners.
 */
package com.xiaomi.xmsf.common;

import java.util.concurrent.ThreadPoolExecutor;

public interface IAsyncWork {
    AsyncWorkItem getWorkItem();

    void addProgressListener(IAsyncWorkProgressListener workProgressListener);

    void removeProgressListener(IAsyncWorkProgressListener workProgressListener);

    void start(ThreadPoolExecutor executor);

    void pause(boolean isPause);

    void cancel();

    void triggerProgressListener(IAsyncWorkProgressListener workProgressListener);
}

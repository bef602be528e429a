/*
 * Starts and tracks file-creation work items, looking each one up by its local file path.
 * `startCreate` reuses an existing item for that path or builds a new one, then passes it to the
 * inherited `startWork`. The base class turns each item into a runnable task through
 * `createWorkObject`. The overloads that take an `Activity` also attach a progress listener that
 * sends error checks to `AuthFailureErrorChecker` with that `Activity`. The listener removes
 * itself once the work is canceled, failed, paused or succeeded.
 */
package com.xiaomi.xmsf.storage;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.xmsf.common.AsyncWorkItem;
import com.xiaomi.xmsf.common.AsyncWorkProgressListenerBase;
import com.xiaomi.xmsf.common.IAsyncWork;
import com.xiaomi.xmsf.common.IAsyncWorkPersistent;
import com.xiaomi.xmsf.common.IAsyncWorkProgressListener;
import com.xiaomi.xmsf.common.IFilter;

import java.util.concurrent.ThreadPoolExecutor;

public class CreateFileTasksManager extends MiCloudFileSystemTasksManager {

    /**
     * Casts the generic item to `CreateFileTaskItem` and hands it to the typed overload below. An
     * item of any other type makes the cast throw `ClassCastException`.
     */
    @Override
    protected IAsyncWork createWorkObject(AsyncWorkItem item) {
        return this.createWorkObject((CreateFileTaskItem) item);
    }

    public CreateFileTasksManager(Context context,
                                  String accountId,
                                  String namespace,
                                  IAsyncWorkPersistent persistent,
                                  ThreadPoolExecutor executor) {
        super(context, accountId, namespace, persistent, executor);
    }

    /**
     * Searches the base class's work items with a filter that casts each one and compares local
     * paths with `equals`, so matching is exact and case-sensitive. `startCreate` treats a null
     * result as "no task for this path yet".
     */
    public final CreateFileTaskItem getTaskItem(final String localFilePath) {
        return (CreateFileTaskItem)this.getWorkItem(new IFilter() {
            @Override
            public boolean filter(Object workItem) {
                return ((CreateFileTaskItem)workItem).getLocalFilePath().equals(localFilePath);
            }
        });
    }

    /**
     * Starts or reuses the work first, then registers the listener on the returned item. The
     * listener therefore sees only the events raised after it has been added.
     */
    public CreateFileTaskItem startCreate(final Activity activity,
                                          String localFilePath,
                                          String cloudTableName,
                                          String cloudFileName,
                                          int fileKind) {

        CreateFileTaskItem newWork = this.startCreate(localFilePath, cloudTableName, cloudFileName, fileKind);

        this.addProgressListener(newWork, new IAsyncWorkProgressListener() {

            @Override
            public void onCanceled(AsyncWorkItem workItemConcerned) {
                // Remove self from the interested list
                CreateFileTasksManager.this.removeProgressListener((CreateFileTaskItem) workItemConcerned, this);
            }

            @Override
            public IAsyncWorkProgressListener.CheckErrorResult onCheckError(AsyncWorkItem workItemConcerned, AsyncWorkItem.WorkExecutionResult result) {
                // A new checker is built for every check and given the `Activity` captured by this
                // method, not the work item.
                return new AuthFailureErrorChecker().onCheckError(activity, result);
            }

            // `onExecuting`, `onProgress` and `onStarted` are empty; this listener reacts only to
            // the terminal states and to error checks.
            @Override
            public void onExecuting(AsyncWorkItem workItemConcerned) {

            }

            @Override
            public void onFailed(AsyncWorkItem workItemConcerned) {
                // Remove self from the interested list
                CreateFileTasksManager.this.removeProgressListener((CreateFileTaskItem)workItemConcerned, this);
            }

            @Override
            public void onPaused(AsyncWorkItem workItemConcerned) {
                // Remove self from the interested list
                CreateFileTasksManager.this.removeProgressListener((CreateFileTaskItem)workItemConcerned, this);
            }

            @Override
            public void onProgress(AsyncWorkItem workItemConcerned) {

            }

            @Override
            public void onStarted(AsyncWorkItem workItemConcerned) {

            }

            @Override
            public void onSucceeded(AsyncWorkItem workItemConcerned) {
                // Remove self from the interested list
                CreateFileTasksManager.this.removeProgressListener((CreateFileTaskItem)workItemConcerned, this);
            }
        });

        return newWork;
    }

    public CreateFileTaskItem startCreate(String localFilePath,
                                          String cloudTableName,
                                          String cloudFileName,
                                          int fileKind) {
        // When a task already exists for this path, it is restarted as it is. In that case the
        // table name, file name and kind passed here are ignored.
        CreateFileTaskItem workItem = this.getTaskItem(localFilePath);
        if (workItem == null) {
            // If this is a new task to create file, create the task item
            workItem = new CreateFileTaskItem(this.getMiAccountId(),
                    this.getNamespace(),
                    localFilePath,
                    localFilePath,
                    cloudTableName,
                    cloudFileName,
                    fileKind);
        }

        // Returns the item that `startWork` hands back, cast to `CreateFileTaskItem`, rather than
        // the local variable.
        return (CreateFileTaskItem)this.startWork(workItem);
    }

    /**
     * Restarts the given item directly, with no lookup by path. The anonymous class extends
     * `AsyncWorkProgressListenerBase`, so callbacks it doesn't override fall back to that base
     * class.
     */
    public void restartWork(final Activity activity, CreateFileTaskItem createWork) {
        this.startWork(createWork);

        this.addProgressListener(createWork, new AsyncWorkProgressListenerBase() {

            @Override
            public void onCanceled(AsyncWorkItem workItemConcerned) {
                // Remove self from the interested list
                CreateFileTasksManager.this.removeProgressListener((CreateFileTaskItem) workItemConcerned, this);
            }

            @Override
            public IAsyncWorkProgressListener.CheckErrorResult onCheckError(AsyncWorkItem workItemConcerned, AsyncWorkItem.WorkExecutionResult result) {
                return new AuthFailureErrorChecker().onCheckError(activity, result);
            }

            @Override
            public void onFailed(AsyncWorkItem workItemConcerned) {
                // Remove self from the interested list
                CreateFileTasksManager.this.removeProgressListener((CreateFileTaskItem)workItemConcerned, this);
            }

            @Override
            public void onPaused(AsyncWorkItem workItemConcerned) {
                // Remove self from the interested list
                CreateFileTasksManager.this.removeProgressListener((CreateFileTaskItem)workItemConcerned, this);
            }

            @Override
            public void onSucceeded(AsyncWorkItem workItemConcerned) {
                // Remove self from the interested list
                CreateFileTasksManager.this.removeProgressListener((CreateFileTaskItem)workItemConcerned, this);
            }
        });
    }

    /**
     * Builds the task with the application context, not an `Activity`, plus the manager's
     * persistence object, so the task keeps no reference to any screen.
     */
    protected CreateFileTask createWorkObject(CreateFileTaskItem workItem) {
        return new CreateFileTask(this.getApplicationContext(), workItem, this.getPersistent());
    }
}

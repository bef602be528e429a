package com.xiaomi.payment.base;

import android.content.Context;

import com.xiaomi.payment.data.SortedParameter;

import java.util.concurrent.Callable;

/**
 * Joins a screen to its payment task: start() takes the parameters, runs the task through the
 * screen's TaskManager and hands the outcome back on the main thread.
 */
public abstract class BasePaymentTaskAdapter<R extends BasePaymentTask.Result> extends BaseErrorHandleTaskAdapter<R> {
    protected final Context mContext;
    private final TaskManager mTaskManager;
    private final BasePaymentTask<R> mTask;

    public BasePaymentTaskAdapter(Context context, TaskManager taskManager, BasePaymentTask<R> task) {
        mContext = context;
        mTaskManager = taskManager;
        mTask = task;
    }

    public void start() {
        // Parameters are built on the calling thread before onPreConnection and before queuing, so
        // the background call always works on a fixed set.
        final SortedParameter parameters = onPrepareParameters();
        onPreConnection();
        mTaskManager.execute(new Callable<R>() {
            public R call() {
                // Runs on a TaskManager worker thread; onTaskFinished below is handed back on the
                // main thread.
                return mTask.run(parameters);
            }
        }, new TaskManager.TaskListener<R>() {
            public void onTaskFinished(R result) {
                // A false return drops the result, so neither the success nor the error handlers
                // run.
                if (!onPostConnection()) {
                    return;
                }
                // A server code of 0 goes straight to handleError; a nonzero code reaches
                // handleError only when handleServerErrorCode returns false.
                if (result.mErrorCode == BaseErrorHandleTask.ERROR_NONE) {
                    handleSuccess(result);
                } else if (result.mServerCode == 0
                        || !handleServerErrorCode(result.mErrorDesc, result.mServerCode, result)) {
                    handleError(result.mErrorDesc, result.mErrorCode, result);
                }
            }
        });
    }

    protected abstract SortedParameter onPrepareParameters();

    protected void onPreConnection() {
    }

    /**
     * Returns false to drop the outcome.
     */
    protected boolean onPostConnection() {
        return true;
    }

    /**
     * Returns true when it has handled the server's code; otherwise the error goes to handleError.
     */
    protected boolean handleServerErrorCode(String message, int serverCode, R result) {
        return false;
    }

    protected abstract void handleSuccess(R result);
}

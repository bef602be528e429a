/*
 * Keeps the signed-in user's cloud task list, measures reading minutes for the current task, and
 * turns reader actions into finished local tasks with tip views. Account events either replace the
 * session or clear the task state and write the empty state to storage. Syncing, reporting and
 * rewarding all go through requestAccount with callback objects built on this manager. Opening a
 * book stores a start time under the lock; closing it adds whole minutes to the current task and,
 * on completion, marks and reports the task and raises a flag. The next CLOSE_BOOK tip view shows
 * the task once. Listeners hear about list changes and single-task updates.
 */
package com.evlerio.reader.domain.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlerio.reader.DkApp;
import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.domain.account.AccountInfo;
import com.evlerio.reader.domain.account.AccountListener;
import com.evlerio.reader.domain.account.AccountManager;
import com.evlerio.reader.domain.account.AccountSession;
import com.evlerio.reader.domain.account.PersonalAccount;
import com.evlerio.reader.domain.cloud.push.DkCloudTask;
import com.evlerio.reader.domain.cloud.push.MessageWakeupListener;
import com.evlerio.reader.ui.welcome.DkTipManager;
import com.evlerio.reader.ui.welcome.TipCallback;
import com.evlerio.reader.ui.welcome.TipProvider;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Acts as account listener, push wakeup listener and tip provider at once, so the same task state
 * is changed from all three paths.
 */
public class DkUserTaskManager implements AccountListener, MessageWakeupListener, TipProvider {
    /**
     * Set only by init; getInstance returns null until init has run.
     */
    private static DkUserTaskManager instance = null;
    private final LinkedList listeners = new LinkedList();
    /**
     * Starts empty and is replaced wholesale on reset; tips and local tasks find entries by
     * scanning it by index.
     */
    DkCloudTask[] tasks = new DkCloudTask[0];
    TipCallback callback = null;
    /**
     * Written to storage under "task_unreport_task_ids" and cleared on account reset.
     */
    final HashSet unreportTaskIds = new HashSet();
    /**
     * Guards openTime, currentTask and finished while book open/close and tip creation run.
     */
    final Object lock = new Object();
    DkCloudTask currentTask = null;
    /**
     * Total whole minutes added on each book close, saved as "task_unreport_time" on reset.
     */
    long accumulatedTime = 0;
    /**
     * Zero means no reading period is being measured.
     */
    private long openTime = 0;
    /**
     * Set when the current task completes during a close and cleared once its tip view is built,
     * so the finish tip appears once.
     */
    private boolean finished = false;
    final Context context;
    final AccountManager accountManager;
    AccountSession session;

    /**
     * The first session comes from the current personal account; the rest of the setup waits in
     * DkUserTaskInitializer until the app reports it is ready.
     */
    private DkUserTaskManager(Context context, AccountManager accountManager) {
        this.context = context;
        this.accountManager = accountManager;
        this.session = new AccountSession(this.accountManager.getAccount(PersonalAccount.class));
        DkApp.get().runWhenReady(new DkUserTaskInitializer(this));
    }

    /**
     * Replaces any earlier instance; must run before getInstance is used.
     */
    public static void init(Context context, AccountManager accountManager, CloudDataSource dataSource, CloudBookSource bookSource) {
        instance = new DkUserTaskManager(context, accountManager);
    }

    public static DkUserTaskManager getInstance() {
        return instance;
    }

    public void addListener(TaskListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Forced, so the sync request goes out even without a personal account.
     */
    public void sync() {
        syncTasks(true);
    }

    public DkCloudTask[] getTasks() {
        return this.tasks;
    }

    public void handleTaskClick(TaskRewardRequest request, DkCloudTask dkCloudTask) {
        rewardTask(request, dkCloudTask);
    }

    public void setCallback(TipCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns 0 when no task is current.
     */
    public long getCurrentTaskTriggerTime() {
        return this.currentTask != null ? this.currentTask.getTriggerTime() : 0L;
    }

    public long getCurrentTaskTotalTime() {
        return this.currentTask != null ? this.currentTask.getTotalTime() : 0L;
    }

    /**
     * Data is read as a JSON string with a numeric "task_id", e.g. {"task_id": 42} gives "42";
     * null or unparsable data leaves taskId null and syncs the whole list, and the sync is not
     * forced.
     */
    @Override
    public void onMessageWakeup(MessageWakeupListener.MessageSubType messageSubType, Object data, boolean flag) {
        String taskId = null;
        if (data != null) {
            try {
                taskId = String.valueOf(new JSONObject((String) data).getLong("task_id"));
            } catch (Exception e) {
            }
        }
        syncWithServer(false, taskId);
    }

    @Override // com.evlerio.reader.domain.account.AccountListener
    public void onAccountSwitch(AccountInfo accountInfo, boolean success) {
        // Replaces the session whatever the success flag says.
        this.session = new AccountSession(accountInfo);
    }

    @Override // com.evlerio.reader.domain.account.AccountListener
    public void onAccountRefresh(AccountInfo accountInfo, boolean success) {
        // Only a successful refresh triggers a sync.
        if (success) {
            syncTasks(false);
        }
    }

    @Override // com.evlerio.reader.domain.account.AccountListener
    public void onAccountReset(AccountInfo accountInfo) {
        // currentTask is cleared before saveTaskTime runs, so the stored task time becomes 0 along
        // with the empty list and id set.
        this.session = AccountSession.GUEST_SESSION;
        this.tasks = new DkCloudTask[0];
        this.currentTask = null;
        this.accumulatedTime = 0;
        this.unreportTaskIds.clear();
        saveUnreportTime(this.accumulatedTime);
        saveUnreportTaskIds();
        saveTaskList();
        saveTaskTime();
        notifyTasksChanged();
    }

    /**
     * Does nothing here; clearing happens in onAccountReset.
     */
    @Override // com.evlerio.reader.domain.account.AccountListener
    public void onAccountLogout(AccountInfo accountInfo) {
    }

    @Override // com.evlerio.reader.ui.welcome.TipProvider
    public boolean onUserInput(DkTipManager.UserInput input) {
        // Returning true for a local, unfinished task tells the tip manager to ask for a view,
        // which onCreateTipView then builds.
        DkLocalTaskId localTaskId = findLocalTaskId(input);
        if (localTaskId != null) {
            for (int i = 0; i < this.tasks.length; i++) {
                if (TextUtils.equals(this.tasks[i].getCloudId(), localTaskId.mId) && this.tasks[i].getIsLocal() && !this.tasks[i].getIsFinish()) {
                    return true;
                }
            }
        }
        boolean taskFinished = false;
        // OPEN_BOOK never asks for a tip itself.
        if (input == DkTipManager.UserInput.OPEN_BOOK) {
            synchronized (this.lock) {
                if (this.currentTask != null) {
                    // Reading time is measured only while a current task exists. Opening a book
                    // with no task clears the start time of an earlier book.
                    this.openTime = System.currentTimeMillis();
                } else {
                    this.openTime = 0;
                }
            }
            return false;
        } else if (input != DkTipManager.UserInput.CLOSE_BOOK) {
            return false;
        } else {
            synchronized (this.lock) {
                if (this.currentTask != null && this.openTime != 0) {
                    // Integer division drops partial minutes, e.g. 150000 ms gives 2; under 60 s
                    // nothing is added and false is returned.
                    long minutes = (System.currentTimeMillis() - this.openTime) / 60000;
                    if (minutes > 0) {
                        this.accumulatedTime += minutes;
                        // Requests a reload of the task list when a personal account exists,
                        // before the minutes are applied to the current task.
                        loadTasks();
                        // addTime reports whether this addition completed the task.
                        boolean completed = this.currentTask.addTime(minutes);
                        notifyTaskUpdated(this.currentTask);
                        // The finished flag keeps a completed task from being reported again until
                        // its tip has been shown.
                        if (completed && !this.finished) {
                            this.finished = true;
                            final DkCloudTask dkCloudTask = this.currentTask;
                            dkCloudTask.markTaskFinish();
                            reportTask(dkCloudTask);
                            notifyTaskUpdated(dkCloudTask);
                            taskFinished = true;
                        }
                        return taskFinished;
                    }
                }
                return false;
            }
        }
    }

    @Override // com.evlerio.reader.ui.welcome.TipProvider
    public View onCreateTipView(ViewGroup viewGroup, DkTipManager.UserInput input) {
        // A matching local task takes precedence over the reading-time tip.
        DkLocalTaskId localTaskId = findLocalTaskId(input);
        if (localTaskId != null) {
            return createLocalTaskView(viewGroup, localTaskId);
        }
        if (input != DkTipManager.UserInput.CLOSE_BOOK) {
            return null;
        }
        synchronized (this.lock) {
            // The finish tip needs the flag from CLOSE_BOOK and a task already marked finished; if
            // its cloud id is no longer in the list, null is returned and the flag stays set.
            if (this.finished && this.currentTask != null && this.currentTask.getIsFinish()) {
                for (int i = 0; i < this.tasks.length; i++) {
                    if (TextUtils.equals(this.tasks[i].getCloudId(), this.currentTask.getCloudId())) {
                        this.finished = false;
                        return createTaskView(viewGroup, this.currentTask, i);
                    }
                }
            }
            return null;
        }
    }

    private void saveUnreportTime(long time) {
        ReaderEnv.get().getDb().put("task_unreport_time", Long.valueOf(time));
    }

    final void saveUnreportTaskIds() {
        ReaderEnv.get().getDb().put("task_unreport_task_ids", this.unreportTaskIds);
    }

    final void saveTaskList() {
        ReaderEnv.get().getDb().put("task_lists", this.tasks);
    }

    final void saveTaskTime() {
        // Stores 0 when there is no current task.
        ReaderEnv.get().getDb().put("task_time", Long.valueOf(this.currentTask == null ? 0L : this.currentTask.getTotalTime()));
    }

    final void openPendingTask() {
        // Pending tasks are opened only for a personal account.
        if (this.accountManager.hasAccount(PersonalAccount.class)) {
            new PendingTaskSession(this).open();
        }
    }

    final void loadTasks() {
        if (this.accountManager.hasAccount(PersonalAccount.class)) {
            this.accountManager.requestAccount(PersonalAccount.class, new LoadTasksCallback(this));
        }
    }

    private DkLocalTaskId findLocalTaskId(DkTipManager.UserInput input) {
        DkLocalTaskId dkLocalTaskId;
        // Each of the two navigation inputs and each of the two bookmark inputs map to the same
        // task.
        switch (input) {
            case SHOW_BOOK_NAVIGATION:
            case SHOW_BOOK_NAVIGATION_GESTURE:
                dkLocalTaskId = DkLocalTaskId.NAVIGATION;
                break;
            case DO_BOOK_MARK:
            case DO_BOOK_MARK_GESTURE:
                dkLocalTaskId = DkLocalTaskId.BOOKMARK;
                break;
            default:
                // Other inputs map to a local task whose constant has the same name, if any
                try {
                    // valueOf throws for names with no constant, which is caught and turned into
                    // null.
                    dkLocalTaskId = DkLocalTaskId.valueOf(input.name());
                } catch (Exception e) {
                    dkLocalTaskId = null;
                }
                break;
        }
        return dkLocalTaskId;
    }

    /**
     * The tip fills the parent, stays 6000 ms, and its dismiss listener gets the task's index in
     * the list.
     */
    private View createTaskView(ViewGroup viewGroup, DkCloudTask dkCloudTask, int index) {
        TaskTipView tipView = new TaskTipView(viewGroup.getContext());
        tipView.setTask(dkCloudTask);
        tipView.setListener(new TaskTipDismissListener(this, viewGroup, tipView, index));
        tipView.setDuration(6000L);
        viewGroup.addView(tipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return tipView;
    }

    private View createLocalTaskView(ViewGroup viewGroup, DkLocalTaskId dkLocalTaskId) {
        for (int i = 0; i < this.tasks.length; i++) {
            if (TextUtils.equals(this.tasks[i].getCloudId(), dkLocalTaskId.mId) && this.tasks[i].getIsLocal() && !this.tasks[i].getIsFinish()) {
                // The view is built before the task is marked finished; only the first matching
                // unfinished local task is used, then it is reported.
                final View taskView = createTaskView(viewGroup, this.tasks[i], i);
                this.tasks[i].markTaskFinish();
                notifyTaskUpdated(this.tasks[i]);
                reportTask(this.tasks[i]);
                return taskView;
            }
        }
        return null;
    }

    private void syncTasks(boolean force) {
        syncWithServer(force, null);
    }

    private void syncWithServer(boolean force, String taskId) {
        // force skips the personal-account check.
        if (force || this.accountManager.hasAccount(PersonalAccount.class)) {
            this.accountManager.requestAccount(PersonalAccount.class, new SyncTasksCallback(this, force, taskId));
        }
    }

    private void reportTask(DkCloudTask dkCloudTask) {
        // Unlike sync and load, reporting does not first check hasAccount.
        this.accountManager.requestAccount(PersonalAccount.class, new ReportTaskCallback(this, dkCloudTask));
    }

    private void rewardTask(final TaskRewardRequest request, final DkCloudTask dkCloudTask) {
        this.accountManager.requestAccount(PersonalAccount.class, new RewardTaskCallback(this, dkCloudTask, request));
    }

    final void notifyTasksChanged() {
        // Listeners are called in the order they were added.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((TaskListener) it.next()).onTasksChanged();
        }
    }

    private void notifyTaskUpdated(DkCloudTask dkCloudTask) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((TaskListener) it.next()).onTaskUpdated(dkCloudTask);
        }
    }

    private void showDialog(TaskRewardRequest request, String str) {
        // The dialog is shown with the request's context and reward info plus the given text.
        new TaskRewardDialog(request.getContext(), request.getRewardInfo(), str).show();
    }

    /**
     * mId is compared with DkCloudTask cloud ids to find the cloud entry for a local action.
     */
    enum DkLocalTaskId {
        NAVIGATION("1000"),
        BOOKMARK("1001"),
        CHANGE_BACKGROUND("1002"),
        NIGHT_MODE("1003"),
        ADD_LOCAL_BOOK("1004"),
        ADD_BOOK_COMMENT("1005"),
        CHANGE_COMMENT_COLOR("1006"),
        LIST("1007"),
        SHARE_BOOK("1013");

        String mId;

        private DkLocalTaskId(String id) {
            this.mId = id;
        }

        /**
         * Reverse lookup by id, e.g. "1013" gives SHARE_BOOK; an unknown id throws instead of
         * returning null.
         */
        static DkLocalTaskId value(String id) {
            for (DkLocalTaskId dkLocalTaskId : values()) {
                if (TextUtils.equals(dkLocalTaskId.mId, id)) {
                    return dkLocalTaskId;
                }
            }
            throw new RuntimeException("no such key");
        }
    }
}

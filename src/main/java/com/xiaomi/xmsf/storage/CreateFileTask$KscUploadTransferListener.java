package com.xiaomi.xmsf.storage;

import cn.kuaipan.android.http.IKscTransferListener;

// Referenced classes of package com.xiaomi.xmsf.storage:
// CreateFileTask, CreateFileTaskItem

class CreateFileTask$KscUploadTransferListener
    implements IKscTransferListener
{

    /**
     * Accumulates bytes sent and pushes each change into the work item so progress and resume
     * state follow the upload.
     */
    final CreateFileTask task;
    private long mSeondPos;

    @Override
    public void received(long l)
    {
    }

    @Override
    public void sended(long l)
    {
        // Adds the delta to a running position. setSendPos sets that position absolutely, for
        // example when an upload resumes at an offset.
        mSeondPos = mSeondPos + l;
        task.getWorkItem().updateUploadedLength(mSeondPos, l);
        task.updateProgress();
    }

    @Override
    public void setReceivePos(long l)
    {
    }

    @Override
    public void setReceiveTotal(long l)
    {
    }

    @Override
    public void setSendPos(long l)
    {
        mSeondPos = l;
        task.getWorkItem().updateUploadedLength(mSeondPos, 0L);
        task.updateProgress();
    }

    @Override
    public void setSendTotal(long l)
    {
    }

    CreateFileTask$KscUploadTransferListener(CreateFileTask task)
    {
        this.task = task;
        mSeondPos = 0L;
    }
}

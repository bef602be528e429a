package com.xiaomi.xmsf.storage;

import cn.kuaipan.android.kss.KssMaster;

// Referenced classes of package com.xiaomi.xmsf.storage:
// CreateFileTask, CreateFileTaskItem

class CreateFileTask$KssUploadRemote
    implements KssMaster.IRemote
{

    /**
     * Supplies KssMaster with a key that stays the same for an account, namespace and local path.
     * This can let a restarted upload match the same remote.
     */
    final CreateFileTask task;

    @Override
    public String getIdentity()
    {
        return (new StringBuilder()).append("CreateFileTask_").append(task.getWorkItem().getMiAccountId()).append("_").append(task.getWorkItem().getNamespace()).append("_").append(task.getWorkItem().getLocalFilePath()).toString();
    }

    CreateFileTask$KssUploadRemote(CreateFileTask task)
    {
        this.task = task;
    }
}

package com.xiaomi.xmsf.storage;

import cn.kuaipan.android.exception.KscException;
import cn.kuaipan.android.kss.IKssDownloadRequestResult;
import cn.kuaipan.android.kss.IKssRequestor;
import cn.kuaipan.android.kss.IKssUploadRequestResult;
import cn.kuaipan.android.kss.KssMaster;
import cn.kuaipan.android.kss.UploadRequestResult;
import cn.kuaipan.android.kss.upload.KssUploadInfo;
import cn.kuaipan.android.kss.upload.UploadFileInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

// Referenced classes of package com.xiaomi.xmsf.storage:
// CreateFileTask, CreateFileTaskItem, KssFileCommitData

class CreateFileTask$KssUploadRequestor
    implements IKssRequestor
{

    /**
     * Supplies KssMaster with the upload data already obtained by requestCreateFile, instead of
     * asking the server again, and stores the commit data that results.
     */
    final CreateFileTask task;

    @Override
    public void commitUpload(File file, KssMaster.IRemote remote, KssUploadInfo kssuploadinfo)
    {
        // Only remotes created by this task reach here, so the cast holds. A different remote type
        // would throw ClassCastException.
        commitUpload(file, (CreateFileTask$KssUploadRemote)remote, kssuploadinfo);
    }

    @Override
    public IKssDownloadRequestResult requestDownload(KssMaster.IRemote remote)
    {
        return requestDownload((CreateFileTask$KssUploadRemote)remote);
    }

    @Override
    public IKssUploadRequestResult requestUpload(File file, KssMaster.IRemote remote, UploadFileInfo uploadfileinfo)
        throws KscException
    {
        return requestUpload(file, (CreateFileTask$KssUploadRemote)remote, uploadfileinfo);
    }

    public void commitUpload(File file, CreateFileTask$KssUploadRemote kssuploadremote, KssUploadInfo kssuploadinfo)
    {
        // Once saved, the commit data moves doExecution on to the commit step and stops the
        // local-file checks.
        task.getWorkItem().updateFileCommitData(KssFileCommitData.createFromKssUploadInfo(kssuploadinfo));
        task.updateProgress();
        task.saveWork();
    }

    public IKssDownloadRequestResult requestDownload(CreateFileTask$KssUploadRemote kssuploadremote)
    {
        // This requestor is only used for uploads.
        throw new UnsupportedOperationException();
    }

    public IKssUploadRequestResult requestUpload(File file, CreateFileTask$KssUploadRemote kssuploadremote, UploadFileInfo uploadfileinfo)
        throws KscException
    {
        // Modifies the stored upload data object directly. It adds "stat":"OK" so the data parses
        // as a successful upload request result.
        JSONObject data = task.getWorkItem().getFileUploadData().getKssFileUploadData().getData();
        try
        {
            data.put("stat", "OK");
        }
        catch (JSONException e) { }
        return UploadRequestResult.create(data.toString());
    }

    CreateFileTask$KssUploadRequestor(CreateFileTask task)
    {
        this.task = task;
    }
}

/*
 * Deletes the cloud files listed in a `DeleteFilesTaskItem` through `MiCloudFileSystemService`,
 * sending their ids in batches of at most ten. After each successful batch it marks those files
 * deleted on the item, reports progress as the deleted count over the total, and saves the work.
 * Cancellation is checked before each file is queued. Service errors and thrown exceptions become
 * failure results with numeric codes.
 */
package com.xiaomi.xmsf.storage;

import android.content.Context;
import android.util.Log;

import com.xiaomi.xmsf.common.AsyncWorkItem;
import com.xiaomi.xmsf.common.IAsyncWorkPersistent;
import com.xiaomi.xmsf.common.WebServiceResult;
import com.xiaomi.xmsf.storage.webservice.MiCloudFileSystemService;

import java.util.ArrayList;

import miuipub.net.ExtendedAuthToken;
import miuipub.net.exception.AccessDeniedException;
import miuipub.net.exception.AuthenticationFailureException;
import miuipub.net.exception.CipherException;
import miuipub.net.exception.InvalidResponseException;

public class DeleteFilesTask extends MiCloudFileSystemTask {

    public DeleteFilesTask(Context context, DeleteFilesTaskItem workItem, IAsyncWorkPersistent persistent) {
        super(context, workItem, persistent);
    }

    @Override
    protected AsyncWorkItem.WorkExecutionResult execute(ExtendedAuthToken authToken) {
        try {
            MiCloudFileSystemService webApi = new MiCloudFileSystemService(((DeleteFilesTaskItem)this.getWorkItem()).getMiAccountId(), authToken, ((DeleteFilesTaskItem)this.getWorkItem()).getNamespace());

            // `fileInfos` and `fileIds` are filled in the same order and cleared together, so each
            // index refers to the same file until the batch is flushed.
            ArrayList<MiCloudItemInfo> fileInfos = new ArrayList<>(10);
            ArrayList fileIds = new ArrayList<>(10);

            for (int i = 0 ; i < ((DeleteFilesTaskItem)this.getWorkItem()).getCloudFileInfos().size() ; i++) {

                // Cancelling returns at once: files already queued in an unsent batch stay
                // unmarked, while earlier flushed batches stay marked and saved.
                if (!((DeleteFilesTaskItem)this.getWorkItem()).isExecutable()) {
                    return AsyncWorkItem.WorkExecutionResult.createForUserCancel(-2, true, true);
                }

                MiCloudItemInfo fileInfo = (MiCloudItemInfo)((DeleteFilesTaskItem)this.getWorkItem()).getCloudFileInfos().get(i);

                fileInfos.add(fileInfo);
                fileIds.add(fileInfo.getId());

                // Delete in batches of at most 10 files, flushing the remainder at the end
                if (i == ((DeleteFilesTaskItem)this.getWorkItem()).getCloudFileInfos().size() - 1 ||
                        fileIds.size() == 10) {
                    // Example with 23 files: batches go out at i=9 (10 ids), i=19 (10 ids) and
                    // i=22 (3 ids, the last index). With exactly 10 files, both conditions hold at
                    // i=9 and only one call is made.
                    WebServiceResult result = webApi.batchDeleteFiles(fileIds,
                            ((DeleteFilesTaskItem)this.getWorkItem()).isPermanent());

                    // A failed batch returns the service's code and description. Files in that
                    // batch stay unmarked, and earlier batches remain saved.
                    if (!result.isOk()) {
                        return AsyncWorkItem.WorkExecutionResult.createForFail(result.mCode, result.mDescription, true, false);
                    }

                    for (MiCloudItemInfo deletedFileInfo : fileInfos) {
                        ((DeleteFilesTaskItem)this.getWorkItem()).markFileDeleted(deletedFileInfo);
                    }

                    // Progress is the size of the deleted list over the size of the full list, for
                    // example 20 of 23 after the second batch.
                    this.updateProgress(((DeleteFilesTaskItem)this.getWorkItem()).getDeletedFileInfos().size(),
                            ((DeleteFilesTaskItem)this.getWorkItem()).getCloudFileInfos().size());
                    this.saveWork();

                    fileInfos.clear();
                    fileIds.clear();
                }
            }

            // An empty file list skips the loop entirely and also ends here with an ok result.
            return AsyncWorkItem.WorkExecutionResult.createForOk(0, true, true);
        }
        catch (RuntimeException ex) {
            // Runtime exceptions are rethrown so that the catch-all `Exception` clause below
            // doesn't turn them into failure results.
            throw ex;
        }
        catch (CipherException ex) {
            Log.e("com.xiaomi.xmsf.storage", "", ex);
            return AsyncWorkItem.WorkExecutionResult.createForFail(-10008, false, false);
        }
        catch (AccessDeniedException ex) {
            Log.e("com.xiaomi.xmsf.storage", "", ex);
            return AsyncWorkItem.WorkExecutionResult.createForFail(-40001, true, false);
        }
        catch (AuthenticationFailureException ex) {
            Log.e("com.xiaomi.xmsf.storage", "", ex);
            return AsyncWorkItem.WorkExecutionResult.createForFail(-40003, true, false);
        }
        catch (InvalidResponseException ex) {
            Log.e("com.xiaomi.xmsf.storage", "", ex);
            return AsyncWorkItem.WorkExecutionResult.createForFail(-40002, true, false);
        }
        catch (Exception ex) {
            Log.e("com.xiaomi.xmsf.storage", "", ex);
            return AsyncWorkItem.WorkExecutionResult.createForFail(ErrorCode.fromExceptionOfNetworkOperation(ex), true, false);
        }
    }
}

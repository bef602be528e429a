/*
 * Uploads a local file to cloud storage as a resumable chain of steps run on the work item: hash
 * the file into a SHA-1 and block list, resolve or create the cloud parent directory, request file
 * creation, send the blocks through KssMaster, then commit. Each step stores its output on the
 * work item and calls saveWork, and doCurrentStep picks the next step from the first output that
 * is still null, so a restarted task resumes where it stopped. The reinitialize methods clear one
 * step's output and every later one. The nested classes connect KssMaster's upload callbacks to
 * the work item and its progress.
 */
package com.xiaomi.xmsf.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.kuaipan.android.exception.KscException;
import cn.kuaipan.android.http.IKscTransferListener;
import cn.kuaipan.android.kss.IKssDownloadRequestResult;
import cn.kuaipan.android.kss.IKssRequestor;
import cn.kuaipan.android.kss.IKssUploadRequestResult;
import cn.kuaipan.android.kss.KssMaster;
import cn.kuaipan.android.kss.UploadRequestResult;
import cn.kuaipan.android.kss.upload.KssUploadInfo;
import cn.kuaipan.android.kss.upload.UploadFileInfo;

import com.xiaomi.xmsf.common.AsyncWorkItem.WorkExecutionResult;
import com.xiaomi.xmsf.common.IAsyncWorkPersistent;
import com.xiaomi.xmsf.common.WebServiceResult;
import com.xiaomi.xmsf.common.XmsfLog;
import com.xiaomi.xmsf.storage.NetworkUtils.NetState;
import com.xiaomi.xmsf.storage.webservice.MiCloudFileSystemService;

import java.io.File;

import miuipub.net.ExtendedAuthToken;
import miuipub.net.exception.AccessDeniedException;
import miuipub.net.exception.AuthenticationFailureException;
import miuipub.net.exception.CipherException;
import miuipub.net.exception.InvalidResponseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the steps on one work item until it holds cloud file info, or a step returns a non-OK
 * result. Retry counters live on this instance and are zeroed at the start of each execute call.
 */
public class CreateFileTask extends MiCloudFileSystemTask<CreateFileTaskItem> {
	
	/**
	 * Each limit below is checked before its counter is incremented, so a limit of N allows N
	 * retries and the next occurrence fails.
	 */
	private static final int MAX_FILE_CHANGE_RETRY_TIMES = 3;
	private static final int MAX_INVALID_UPLOAD_ID_RETRY_TIMES = 3;
	private static final int MAX_KSS_TIMEOUT_RETRY_TIMES = 10;
	private static final int MAX_KSS_RE_REQUEST_RETRY_TIMES = 6;
	private static final int MAX_CREATE_TIMEOUT_RETRY_TIMES = 3;
	private static final int MAX_COMMIT_TIMEOUT_RETRY_TIMES = 3;
	private static final int MAX_CLOUD_PARENT_NOT_FOUND_RETRY_TIMES = 6;
	/**
	 * The file-change, invalid-upload-id, KSS re-request and parent-not-found counters are only
	 * zeroed in execute, so they bound a whole execute call; the create, KSS and commit wait
	 * counters are also zeroed by the reinitialize chain.
	 */
	private int mFileChangeRetryTimes;
	private int mInvalidUploadIdRetryTimes;
	private int mCommitTimeoutRetryTimes;
	private int mKssReRequestRetryTimes;
	private int mCreateTimeoutRetryTimes;
	private int mCloudParentNotFoundRetryTimes;
	private int mKssTimeoutRetryTimes;
	
	public CreateFileTask(Context context,
			CreateFileTaskItem initialWorkItem,
			IAsyncWorkPersistent workPersistent) {
		super(context, initialWorkItem, workPersistent);
	}

	@Override
	protected int processRetriableFailAfterMaxRetryTimes(
			WorkExecutionResult resultOfLastRetry) {
		// Reads the network state at the moment retries ran out, not when the task started.
		NetState state = NetworkUtils.getNetState(getApplicationContext());
		// 3: retry when the network is back, 6: retry after a timeout
		return state == NetState.NONE ? 3 : 6;
	}

	@Override
	protected WorkExecutionResult execute(ExtendedAuthToken authToken) {
		// Counters are zeroed here so each execute call gets the full retry budget, even when the
		// persisted work item resumes part-way through the steps.
		mFileChangeRetryTimes = 0;
		mInvalidUploadIdRetryTimes = 0;
		mKssReRequestRetryTimes = 0;
		mCreateTimeoutRetryTimes = 0;
		mCloudParentNotFoundRetryTimes = 0;
		mKssTimeoutRetryTimes = 0;
		mCommitTimeoutRetryTimes = 0;
		// Called both before and after the run, so the upload-file state is reset whether
		// doExecution returns success or failure.
		getWorkItem().resetRealUploadFile();
		
		System.currentTimeMillis();
		// One File object for the local path is passed to every step; its existence, size and
		// modified time are checked again on each loop pass.
		WorkExecutionResult result = doExecution(authToken, new File(getWorkItem().getLocalFilePath()));
		getWorkItem().resetRealUploadFile();
		return result;
	}

	/**
	 * Also zeroes the uploaded length, then falls through the whole chain, so the next loop pass
	 * starts again by hashing the file.
	 */
	private void reinitializeBecauseOfFileChange() {
		getWorkItem().updateUploadedLength(0, 0); 
		reinitializeFromInitLocalFileInfo();
	}
	
	/**
	 * Clears the recorded size, modified time, block infos and SHA-1; doCurrentStep then sees null
	 * block infos and re-hashes.
	 */
	private void reinitializeFromInitLocalFileInfo() {
		getWorkItem().initLocalFileInfo(0, 0, null, null);
		reinitializeFromQueryParentId();
	}
	
	/**
	 * Clearing the parent id makes doCurrentStep run queryParentId next, and the cascade drops any
	 * upload or commit data tied to the old parent.
	 */
	private void reinitializeFromQueryParentId() {
		getWorkItem().updateCloudParentId(null);
		reinitializeFromFileCreation();
	}
	
	/**
	 * Zeroes the create wait counter, because a fresh creation request deserves a fresh wait
	 * budget.
	 */
	private void reinitializeFromFileCreation() {
		mCreateTimeoutRetryTimes = 0;
		getWorkItem().updateFileUploadData(null);
		reinitializeFromKssUpload();
	}
	
	/**
	 * Dropping the commit data makes the next pass upload the blocks again.
	 */
	private void reinitializeFromKssUpload() {
		mKssTimeoutRetryTimes = 0;
		getWorkItem().updateFileCommitData(null);
		reinitializeFromCommitFile();
	}
	
	/**
	 * Last link of the chain; it clears only the commit wait counter and the cloud file info.
	 */
	private void reinitializeFromCommitFile() {
		mCommitTimeoutRetryTimes = 0;
		getWorkItem().updateCloudFileInfo(null);
	}
	
	/**
	 * Loops one step per pass. An OK result from a step means "continue", and the loop ends only
	 * when a step stores cloud file info.
	 */
	private WorkExecutionResult doExecution(ExtendedAuthToken authToken, File fileToUpload) {
		WorkExecutionResult result;
		while (getWorkItem().getCloudFileInfo() == null) {
			if (!getWorkItem().isExecutable()) {
				// The cancel check runs before every step, so a pause or cancel takes effect at
				// the next step boundary.
				result = WorkExecutionResult.createForUserCancel(-2, true, true);
				return result;
			}
			
			// Once commit data exists, the blocks are already on the server, so a deleted or
			// modified local file no longer matters and the checks are skipped.
			if (getWorkItem().getCloudFileInfo() != null || getWorkItem().getFileCommitData() != null) {
				// local file is no longer needed once the upload is committed
			} else if (!fileToUpload.exists()) {
				// A missing file fails with -10001 at once. The cleared state is saved first, so a
				// later run starts from hashing.
				reinitializeBecauseOfFileChange();
				updateProgress();
				saveWork();
				return WorkExecutionResult.createForFail(-10001, true, false);
			} else if (getWorkItem().getFileBlockInfos() != null
					&& !FileUtils.isFileCorrect(fileToUpload, getWorkItem().getLocalFileLastModifiedTime(), getWorkItem().getLocalFileSize())) { 
				// A changed file restarts from hashing, with waits of 6, 12 and 18 seconds before
				// the first three restarts; the fourth mismatch in one execute call fails with
				// -10002.
				reinitializeBecauseOfFileChange();
				updateProgress();
				saveWork();
				
				if (mFileChangeRetryTimes >= MAX_FILE_CHANGE_RETRY_TIMES) {
					return WorkExecutionResult.createForFail(-10002, true, false);
				} else {
					++mFileChangeRetryTimes;
					if (!getWorkItem().isExecutable()) {
						return WorkExecutionResult.createForUserCancel(-2, true, true);
					} else {
						try {
						    // An interrupt from pause() or cancel() wakes this sleep early. The
						    // isExecutable check that follows decides whether to stop.
						    Thread.sleep(6 * 1000 * mFileChangeRetryTimes);
						} catch (InterruptedException e) {
						}
						
						if (!getWorkItem().isExecutable()) {
							return WorkExecutionResult.createForUserCancel(-2, true, true);
						}
					}
				}
			}
			
			// A non-OK result, failure or cancel alike, ends the run at once with that result.
			result = doCurrentStep(authToken, fileToUpload);
			if (!result.isOk()) {
				return result;
			}
		}
		
		result = WorkExecutionResult.createForOk(0, false, false);
		return result;
	}
	
	/**
	 * Runs the first step whose output is missing, in this fixed order. For example, once block
	 * infos are set but the parent id is empty, queryParentId runs next.
	 */
	private WorkExecutionResult doCurrentStep(ExtendedAuthToken authToken, File fileToUpload) {
		updateProgress();
		
		if (getWorkItem().getFileBlockInfos() == null) {
			return initLocalFileInfo(authToken, fileToUpload);
		} else if (TextUtils.isEmpty(getWorkItem().getCloudParentId())) {
			return queryParentId(authToken, fileToUpload);
		} else if (getWorkItem().getFileUploadData() == null) {
			return requestCreateFile(authToken, fileToUpload);
		} else if (getWorkItem().getFileCommitData() == null) {
			return kssUpload(authToken, fileToUpload);
		} else {
			return commitFile(authToken, fileToUpload);
		}
	}
	
	/**
	 * Records the modified time and length read from the file now; these are the values the
	 * file-change check in doExecution compares against later.
	 */
	private WorkExecutionResult initLocalFileInfo(ExtendedAuthToken authToken, File fileToUpload){
		try {
			Pair<String, KssFileBlockInfos> fileUploadInfo = getFileUploadInfo(fileToUpload);
			if (fileUploadInfo == null) {
				// Treated as a user cancel; with the shown getFileUploadInfo this branch is
				// reached only if it returns null.
				return WorkExecutionResult.createForUserCancel(-2, true, true);
			}
			getWorkItem().initLocalFileInfo(fileToUpload.lastModified(), fileToUpload.length(), fileUploadInfo.second, fileUploadInfo.first);
			updateProgress();
			saveWork();
			return WorkExecutionResult.createForOk(0, true, true);
		} catch (RuntimeException e) {
			Log.e("com.xiaomi.xmsf.storage", "", e);
			throw e;
		} catch (InterruptedException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			// An interrupt while hashing becomes a cancel only if the item is no longer
			// executable. Otherwise it returns OK with block infos still null, so the loop hashes
			// again.
			if (!getWorkItem().isExecutable()) {
				return WorkExecutionResult.createForUserCancel(-2, true, true);
			} else {
				return WorkExecutionResult.createForOk(0, true, true);
			}
		} catch (KscException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			int micloudError = ErrorCode.fromKscExceptionOfUpload(getApplicationContext(), fileToUpload, e);
			// Codes -30002 and -30008 get both flags false; every other mapped code gets both
			// flags true.
			if (micloudError == -30002) {
				return WorkExecutionResult.createForFail(micloudError, false, false);
			} else if (micloudError == -30008) {
				return WorkExecutionResult.createForFail(micloudError, false, false);
			} else {
				return WorkExecutionResult.createForFail(micloudError, true, true);
			}
		} catch (Exception e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			int micloudError = ErrorCode.fromExceptionOfLocalFileOperation(e);
			return WorkExecutionResult.createForFail(micloudError, true, true);
		}
	}
	
	/**
	 * Returns the SHA-1 as first and the block infos built from the same UploadFileInfo as second.
	 */
	private Pair<String, KssFileBlockInfos> getFileUploadInfo(File fileToUpload) throws KscException, InterruptedException {
		UploadFileInfo fileInfo = UploadFileInfo.getFileInfo(fileToUpload);
		return new Pair<String, KssFileBlockInfos>(fileInfo.getSha1(), new KssFileBlockInfos(fileInfo));
	}
	
	/**
	 * Stores the id of the directory at the cloud parent path, creating that directory when the
	 * query answers 50202. Any other response code is passed through as a failure.
	 */
	private WorkExecutionResult queryParentId(ExtendedAuthToken authToken, File fileToUpload) {
		WorkExecutionResult result;
		try {
			MiCloudFileSystemService service = new MiCloudFileSystemService(getWorkItem().getMiAccountId(),
					authToken, getWorkItem().getNamespace());
			
			WebServiceResult response = service.queryItemInfo(getWorkItem().getCloudFileParentPath());
			MiCloudFileSystemService.ItemInfoQueryResult queryResult = (MiCloudFileSystemService.ItemInfoQueryResult)response.mValue;
			if (response.isOk()) {
				getWorkItem().updateCloudParentId(queryResult.mItemInfo.getId());
				updateProgress();
				saveWork();
				result = WorkExecutionResult.createForOk(0, true, true);
			} else if (response.mCode == 50202) {
				// parent directory does not exist yet, create it
				response = service.createDirectory(getWorkItem().getCloudFileParentPath());
				MiCloudFileSystemService.CreateDirectoryResult createResult = (MiCloudFileSystemService.CreateDirectoryResult)response.mValue;
				if (response.isOk()) {
					// The new directory's id is stored just as a found one would be, so the next
					// pass moves on to file creation.
					getWorkItem().updateCloudParentId(createResult.mItemInfo.getId());
					updateProgress();
					saveWork();
					result = WorkExecutionResult.createForOk(0, true, true);
				} else {
					result = WorkExecutionResult.createForFail(response.mCode, response.mDescription, true, true);
				}
			} else {
				result = WorkExecutionResult.createForFail(response.mCode, response.mDescription, true, true);
			}
		} catch (RuntimeException e) {
		    Log.e("com.xiaomi.xmsf.storage", "", e);
			throw e;
		} catch (CipherException e) {
			// Exceptions map to fixed codes in the same way in requestCreateFile and commitFile:
			// cipher -10008, access denied -40001, authentication -40003, invalid response -40002;
			// anything else goes through ErrorCode.
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			result = WorkExecutionResult.createForFail(-10008, false, false);
		} catch (AccessDeniedException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			result = WorkExecutionResult.createForFail(-40001, true, false);
		} catch (AuthenticationFailureException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			result = WorkExecutionResult.createForFail(-40003, true, false);
		} catch (InvalidResponseException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			result = WorkExecutionResult.createForFail(-40002, true, true);
		} catch (Exception e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			int micloudError = ErrorCode.fromExceptionOfNetworkOperation(e);
			result = WorkExecutionResult.createForFail(micloudError, true, true);
		}
		
		return result;
	}
	
	/**
	 * Asks the service to create the file under the stored parent id. It sends the current wait
	 * counter along with the path, name, SHA-1 and block infos.
	 */
	private WorkExecutionResult requestCreateFile(ExtendedAuthToken authToken, File fileToUpload) {
		WorkExecutionResult result;
		
		try {
		    MiCloudFileSystemService service = new MiCloudFileSystemService(getWorkItem().getMiAccountId(),
		            authToken, getWorkItem().getNamespace());
		    WebServiceResult response = service.requestCreateFile(getWorkItem().getCloudParentId(), getWorkItem().getCloudFileParentPath(),
		            getWorkItem().getCloudFileName(), getWorkItem().getLocalFileSha1(), mCreateTimeoutRetryTimes, getWorkItem().getFileBlockInfos());
		    MiCloudFileSystemService.FileCreationRequestResult requestResult = (MiCloudFileSystemService.FileCreationRequestResult)response.mValue;
		    if (response.isOk()) {
		    	// When the server reports the file already uploaded, its file info is stored
		    	// directly. That skips the block upload and the commit, and ends the doExecution
		    	// loop.
		    	if (requestResult.mFileUploaded) {
		    		getWorkItem().updateCloudFileInfo(requestResult.mFileInfo);
		    		updateProgress();
		    		saveWork();
		    		result = WorkExecutionResult.createForOk(0, false, false);
		    	} else {
			    	getWorkItem().updateFileUploadData(requestResult.mUpload);
			    	// The new upload id is also passed to updateCloudId before the state is saved.
			    	updateCloudId(getWorkItem().getFileUploadData().getUploadId());
			    	updateProgress();
			    	saveWork();
			    	result = WorkExecutionResult.createForOk(0, true, true);
		    	}
		    } else if (response.mCode == 50010) {
		    	// Code 50010 is retried only when the server sent a retry hint, up to three times
		    	// per creation, each after the hinted number of seconds; a missing hint fails at
		    	// once.
		    	if (requestResult.mRetry == null || mCreateTimeoutRetryTimes >= MAX_CREATE_TIMEOUT_RETRY_TIMES) {
		    		result = WorkExecutionResult.createForFail(50010, true, true);
		    	} else {
			        ++mCreateTimeoutRetryTimes;
		    		if (!getWorkItem().isExecutable()) {
		    			result = WorkExecutionResult.createForUserCancel(-2, true, true);
		    		} else {
		    			try {
						    Thread.sleep(1000L * requestResult.mRetry.getDelayedSecondsForRetry());
						} catch (InterruptedException e) {
						}
		    			
		    			if (!getWorkItem().isExecutable()) {
		    				result = WorkExecutionResult.createForUserCancel(-2, true, true);
		    			} else {
		    				// Recursion depth is bounded by mCreateTimeoutRetryTimes, which
		    				// nothing in this path resets.
		    				return requestCreateFile(authToken, fileToUpload);
		    			}
		    		}
		    	} 
		    } else if (response.mCode == 50202) {
		    	// A vanished parent clears the parent id and all later state. The wait grows by 6
		    	// seconds per retry (6, 12, ..., 36 s), and the OK result makes the loop query the
		    	// parent again. The counter is shared with commitFile's 50202 branch, so six
		    	// retries cover both together.
		    	reinitializeFromQueryParentId();
		        updateProgress();
		        saveWork();
		        if (mCloudParentNotFoundRetryTimes >= MAX_CLOUD_PARENT_NOT_FOUND_RETRY_TIMES) {
		        	result = WorkExecutionResult.createForFail(50202, response.mDescription, true, false);
		        } else {
		            ++mCloudParentNotFoundRetryTimes;
		    		if (!getWorkItem().isExecutable()) {
		    			result = WorkExecutionResult.createForUserCancel(-2, true, true);
		    		} else {
		    			try {
						    Thread.sleep(6 * 1000 * mCloudParentNotFoundRetryTimes);
						} catch (InterruptedException e) {
						}
		    			
		    			if (!getWorkItem().isExecutable()) {
		    				result = WorkExecutionResult.createForUserCancel(-2, true, true);
		    			} else {
		    				result = WorkExecutionResult.createForOk(0, true, true);
		    			}
		    		} 
		        }
		    } else if (response.mCode == 10017) {
		    	// 10017, 50006, 50203 and 23000 fail without retry here; 50203 and 23000 set both
		    	// flags false.
		    	result = WorkExecutionResult.createForFail(10017, response.mDescription, true, false);
		    } else if (response.mCode == 50006) {
		    	result = WorkExecutionResult.createForFail(50006, response.mDescription, true, false);
		    } else if (response.mCode == 50203) {
		    	result = WorkExecutionResult.createForFail(50203, response.mDescription, false, false);
		    } else if (response.mCode == 23000) {
		    	result = WorkExecutionResult.createForFail(23000, response.mDescription, false, false);
		    } else {
		    	result = WorkExecutionResult.createForFail(response.mCode, response.mDescription, true, true);
		    }
		} catch (RuntimeException e) {
		    Log.e("com.xiaomi.xmsf.storage", "", e);
			throw e;
		} catch (CipherException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			result = WorkExecutionResult.createForFail(-10008, false, false);
		} catch (AccessDeniedException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			result = WorkExecutionResult.createForFail(-40001, true, false);
		} catch (AuthenticationFailureException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			result = WorkExecutionResult.createForFail(-40003, true, false);
		} catch (InvalidResponseException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			result = WorkExecutionResult.createForFail(-40002, true, true);
		} catch (Exception e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			int micloudError = ErrorCode.fromExceptionOfNetworkOperation(e);
			result = WorkExecutionResult.createForFail(micloudError, true, true);
		}
		
		return result;
	}
	
	/**
	 * Sends the blocks with KssMaster. The requestor supplies the saved upload data and stores the
	 * commit data, and the listener reports bytes sent.
	 */
	private WorkExecutionResult kssUpload(
			ExtendedAuthToken authToken,
			File fileToUpload) {
		WorkExecutionResult result;
		try {
			// startUploadFileToKss is called on the work item before the KssMaster is built.
			getWorkItem().startUploadFileToKss();
			KssMaster kssMaster = new KssMaster(getApplicationContext(),
					new KssUploadRequestor(this),
					null);
			JSONObject params = new JSONObject();
			params.put("sha1", getWorkItem().getLocalFileSha1());
			// The block list is read back from the stored block infos under the "kss" object, so
			// it matches what was sent in the creation request.
			params.put("block_infos", getWorkItem().getFileBlockInfos().getData().getJSONObject("kss").getJSONArray("block_infos"));
			// Commit data is stored only through KssUploadRequestor.commitUpload; if that has not
			// happened when this returns, the next loop pass runs kssUpload again.
			kssMaster.upload(fileToUpload, 
					new KssUploadRemote(this),
					new UploadFileInfo(params.toString()),
					new KscUploadTransferListener(this));
			updateProgress();
			saveWork();
			result = WorkExecutionResult.createForOk(0, true, true);
		} catch (RuntimeException e) {
		    Log.e("com.xiaomi.xmsf.storage", "", e);
			throw e;
		} catch (InterruptedException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			// As in initLocalFileInfo, an interrupt that is not a cancel returns OK, so the loop
			// re-runs this step.
			if (!getWorkItem().isExecutable()) {
				result = WorkExecutionResult.createForUserCancel(-2, true, true);
			} else {
				result = WorkExecutionResult.createForOk(0, true, true);
			}
		} catch (KscException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			int micloudError = ErrorCode.fromKscExceptionOfUpload(getApplicationContext(), fileToUpload, e);
			
			if (micloudError == -30010) {
				// For -30010, the third flag is false on a mobile network and true otherwise.
				result = WorkExecutionResult.createForFail(micloudError, true, !isUsingFlowChargingNetwork());
			} else if (micloudError == -30002) {
				result = WorkExecutionResult.createForFail(micloudError, false, false);
			} else if (micloudError == -30003) {
				// On a mobile network, -30003 fails at once instead of waiting; otherwise it gets
				// up to ten retries.
				if (isUsingFlowChargingNetwork() || mKssTimeoutRetryTimes >= MAX_KSS_TIMEOUT_RETRY_TIMES) {
					result = WorkExecutionResult.createForFail(micloudError, true, !isUsingFlowChargingNetwork());
				} else {
					++mKssTimeoutRetryTimes;
		    		if (!getWorkItem().isExecutable()) {
		    			result = WorkExecutionResult.createForUserCancel(-2, true, true);
		    		} else {
		    			try {
		    				// Wait is 20 seconds per retry, capped at 60: retry 1 waits 20 s,
		    				// retry 2 waits 40 s, and retries 3 to 10 wait 60 s each.
		    				int waitSeconds = 20 * mKssTimeoutRetryTimes;
		    				waitSeconds = waitSeconds > 60 ? 60 : waitSeconds;
						    Thread.sleep(1000 * waitSeconds);
						} catch (InterruptedException e1) {
						}
		    			
		    			if (!getWorkItem().isExecutable()) {
		    				result = WorkExecutionResult.createForUserCancel(-2, true, true);
		    			} else if (isUsingFlowChargingNetwork()) {
		    				result = WorkExecutionResult.createForFail(micloudError, true, false);
		    			} else {
		    				return kssUpload(authToken, fileToUpload);
		    			}
		    		}
				}
			} else if (micloudError == -30004) {
				// -30004 discards everything back to hashing. Up to six restarts are allowed off
				// mobile data; each returns OK, so the loop starts over from initLocalFileInfo.
				reinitializeBecauseOfFileChange();
				updateProgress();
				saveWork();
				
				if (isUsingFlowChargingNetwork() || mKssReRequestRetryTimes >= MAX_KSS_RE_REQUEST_RETRY_TIMES) {
					result = WorkExecutionResult.createForFail(micloudError, true, !isUsingFlowChargingNetwork());
				} else {
				    ++mKssReRequestRetryTimes;
				    result = WorkExecutionResult.createForOk(0, true, true);
				}
			} else if (micloudError == -30006) {
				result = WorkExecutionResult.createForFail(micloudError, true, false);
			} else if (micloudError == -30007) {
				result = WorkExecutionResult.createForFail(micloudError, true, false);
			} else if (micloudError == -30008) {
				result = WorkExecutionResult.createForFail(micloudError, false, false);
			} else if (micloudError == -30009) {
				result = WorkExecutionResult.createForFail(micloudError, false, false);
			} else {
				// Unmapped codes become -30001, unless the item stopped being executable, which is
				// reported as a cancel.
				if (!getWorkItem().isExecutable()) {
					result = WorkExecutionResult.createForUserCancel(-2, true, true);
				} else {
					result = WorkExecutionResult.createForFail(-30001, true, !isUsingFlowChargingNetwork());
				}
			}
		} catch (Exception e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			result = WorkExecutionResult.createForFail(-30001, true, !isUsingFlowChargingNetwork());
		}

		return result;
	}
	
	@Override
	protected void onPaused() {
		// pause() has already interrupted the worker thread to wake any of the retry sleeps
		// above, and to stop blocking upload or hashing work; this runs on the caller's thread.
		super.onPaused();
	}
	
	@Override
	protected void onCanceled() {
		super.onCanceled();
	}

	/**
	 * Commits the uploaded blocks using the upload id, the parent path, the current wait counter
	 * and the stored commit data; success stores the cloud file info and ends the loop.
	 */
	private WorkExecutionResult commitFile(ExtendedAuthToken authToken, File fileToUpload) {
		WorkExecutionResult result;
		
		try {
		    MiCloudFileSystemService service = new MiCloudFileSystemService(getWorkItem().getMiAccountId(),
		            authToken, getWorkItem().getNamespace());
		    WebServiceResult response = service.commitFile(getWorkItem().getFileUploadData().getUploadId(), getWorkItem().getCloudFileParentPath(),
		            mCommitTimeoutRetryTimes, getWorkItem().getFileCommitData());
		    MiCloudFileSystemService.FileCommitResult commitResult = (MiCloudFileSystemService.FileCommitResult)response.mValue;
		    if (response.isOk()) {
		    	getWorkItem().updateCloudFileInfo(commitResult.mFileInfo);
		        updateProgress();
		        saveWork();
		        result = WorkExecutionResult.createForOk(0, true, true);
		    } else if (response.mCode == 50010) {
		    	// Same hinted-wait rule as in requestCreateFile: at most three retries per upload,
		    	// bounded by mCommitTimeoutRetryTimes.
		    	if (commitResult.mRetry == null || mCommitTimeoutRetryTimes >= MAX_COMMIT_TIMEOUT_RETRY_TIMES) {
		    		result = WorkExecutionResult.createForFail(50010, true, true);
		    	} else {
			        ++mCommitTimeoutRetryTimes;
		    		if (!getWorkItem().isExecutable()) {
		    			result = WorkExecutionResult.createForUserCancel(-2, true, true);
		    		} else {
		    			try {
						    Thread.sleep(1000L * commitResult.mRetry.getDelayedSecondsForRetry());
						} catch (InterruptedException e) {
						}
		    			
		    			if (!getWorkItem().isExecutable()) {
		    				result = WorkExecutionResult.createForUserCancel(-2, true, true);
		    			} else {
		    				return commitFile(authToken, fileToUpload);
		    			}
		    		} 
		    	} 
		    } else if (response.mCode == 10017) {
		    	// An invalid upload id clears the upload data and later state, so the next pass
		    	// requests creation again and uploads anew; at most three times per execute call.
		    	reinitializeFromFileCreation();
		        updateProgress();
		        saveWork();
		        if (mInvalidUploadIdRetryTimes >= MAX_INVALID_UPLOAD_ID_RETRY_TIMES) {
		        	result = WorkExecutionResult.createForFail(response.mCode, true, false);
		        } else {
		            ++mInvalidUploadIdRetryTimes;
		            result = WorkExecutionResult.createForOk(0, true, true);
		        }
		    } else if (response.mCode == 50202) {
		    	// Same rule as in requestCreateFile, with the same shared counter.
		    	reinitializeFromQueryParentId();
		        updateProgress();
		        saveWork();
		        if (mCloudParentNotFoundRetryTimes >= MAX_CLOUD_PARENT_NOT_FOUND_RETRY_TIMES) {
		        	result = WorkExecutionResult.createForFail(50202, response.mDescription, true, false);
		        } else {
		            ++mCloudParentNotFoundRetryTimes;
		    		if (!getWorkItem().isExecutable()) {
		    			result = WorkExecutionResult.createForUserCancel(-2, true, true);
		    		} else {
		    			try {
						    Thread.sleep(6 * 1000 * mCloudParentNotFoundRetryTimes);
						} catch (InterruptedException e) {
						}
		    			
		    			if (!getWorkItem().isExecutable()) {
		    				result = WorkExecutionResult.createForUserCancel(-2, true, true);
		    			} else {
		    				result = WorkExecutionResult.createForOk(0, true, true);
		    			}
		    		} 
		        }
		    } else if (response.mCode == 50006) {
		    	result = WorkExecutionResult.createForFail(50006, response.mDescription, true, false);
		    } else if (response.mCode == 50203) {
		    	result = WorkExecutionResult.createForFail(50203, response.mDescription, false, false);
		    } else if (response.mCode == 23000) {
		    	result = WorkExecutionResult.createForFail(23000, response.mDescription, false, false);
		    } else {
		    	result = WorkExecutionResult.createForFail(response.mCode, response.mDescription, true, true);
		    }
		} catch (RuntimeException e) {
		    Log.e("com.xiaomi.xmsf.storage", "", e);
			throw e;
		} catch (CipherException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			result = WorkExecutionResult.createForFail(-10008, false, false);
		} catch (AccessDeniedException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			result = WorkExecutionResult.createForFail(-40001, true, false);
		} catch (AuthenticationFailureException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			result = WorkExecutionResult.createForFail(-40003, true, false);
		} catch (InvalidResponseException e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			result = WorkExecutionResult.createForFail(-40002, true, true);
		} catch (Exception e) {
			XmsfLog.e("com.xiaomi.xmsf.storage", "", e);
			int micloudError = ErrorCode.fromExceptionOfNetworkOperation(e);
			result = WorkExecutionResult.createForFail(micloudError, true, true);
		}
		
		return result;
	}
	
	/**
	 * Reports progress as a numerator and denominator, both in bytes of the local file size.
	 */
	final void updateProgress() {
		updateProgress(getProgressNumerator(), getProgressDenominator());
	}
	
	/**
	 * Progress is 0 until creation returns upload data, then the uploaded length capped at the
	 * file size, then the full size once cloud file info is set. Example: size 1000 with 1200
	 * reported gives 1000.
	 */
	private long getProgressNumerator() {
		if (getWorkItem().getCloudFileInfo() != null) {
			return getProgressDenominator();
		} else if (getWorkItem().getFileUploadData() == null) {
			return 0;
		}
		
		return getWorkItem().getUploadedLength() < getWorkItem().getLocalFileSize() ? getWorkItem().getUploadedLength() : getWorkItem().getLocalFileSize();
	}
	
	private long getProgressDenominator() {
		return getWorkItem().getLocalFileSize() == 0 ? 0 : getWorkItem().getLocalFileSize();
	}
	
	/**
	 * Only the 2G, 3G and 4G states count as mobile; every other state, NONE included, returns
	 * false.
	 */
	private boolean isUsingFlowChargingNetwork() {
		NetState netState = NetworkUtils.getNetState(getApplicationContext());
		return (netState == NetState.MN2G || netState == NetState.MN3G || netState == NetState.MN4G);
	}

	static class Empty {
	}


	/**
	 * Keeps a running count of bytes sent and writes it to the work item after each callback.
	 */
	static class KscUploadTransferListener
	    implements IKscTransferListener
	{

	    final CreateFileTask task;
	    private long mSeondPos;

	    @Override
	    public void received(long l)
	    {
	    }

	    @Override
	    public void sended(long delta)
	    {
	        // Adds each delta to the running position. Example: after setSendPos(4096),
	        // sended(1024) records 5120 with delta 1024.
	        mSeondPos = mSeondPos + delta;
	        task.getWorkItem().updateUploadedLength(mSeondPos, delta);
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
	    public void setSendPos(long pos)
	    {
	        // Jumps to an absolute position with delta 0, so the position can move without
	        // counting any bytes as newly sent.
	        mSeondPos = pos;
	        task.getWorkItem().updateUploadedLength(mSeondPos, 0L);
	        task.updateProgress();
	    }

	    @Override
	    public void setSendTotal(long l)
	    {
	    }

	    KscUploadTransferListener(CreateFileTask task)
	    {
	        this.task = task;
	        mSeondPos = 0L;
	    }
	}


	/**
	 * Names the upload for KssMaster.
	 */
	static class KssUploadRemote
	    implements KssMaster.IRemote
	{

	    final CreateFileTask task;

	    @Override
	    public String getIdentity()
	    {
	        // Builds "CreateFileTask_" followed by the account id, namespace and local path joined
	        // with underscores, giving one identity per account, namespace and file.
	        return (new StringBuilder()).append("CreateFileTask_").append(task.getWorkItem().getMiAccountId()).append("_").append(task.getWorkItem().getNamespace()).append("_").append(task.getWorkItem().getLocalFilePath()).toString();
	    }

	    KssUploadRemote(CreateFileTask task)
	    {
	        this.task = task;
	    }
	}


	/**
	 * Answers KssMaster's upload requests from data already saved on the work item; it does not
	 * contact the server itself.
	 */
	static class KssUploadRequestor
	    implements IKssRequestor
	{

	    final CreateFileTask task;

	    @Override
	    public void commitUpload(File file, KssMaster.IRemote remote, KssUploadInfo kssuploadinfo)
	    {
	        // The IRemote overloads cast to KssUploadRemote, so they expect the KssUploadRemote
	        // that kssUpload passes to KssMaster.
	        commitUpload(file, (KssUploadRemote)remote, kssuploadinfo);
	    }

	    @Override
	    public IKssDownloadRequestResult requestDownload(KssMaster.IRemote remote)
	    {
	        return requestDownload((KssUploadRemote)remote);
	    }

	    @Override
	    public IKssUploadRequestResult requestUpload(File file, KssMaster.IRemote remote, UploadFileInfo uploadfileinfo)
	        throws KscException
	    {
	        return requestUpload(file, (KssUploadRemote)remote, uploadfileinfo);
	    }

	    public void commitUpload(File file, KssUploadRemote kssuploadremote, KssUploadInfo kssuploadinfo)
	    {
	        // Converts KssMaster's upload info into commit data and persists it. Its presence is
	        // what moves doExecution on to commitFile.
	        task.getWorkItem().updateFileCommitData(KssFileCommitData.createFromKssUploadInfo(kssuploadinfo));
	        task.updateProgress();
	        task.saveWork();
	    }

	    public IKssDownloadRequestResult requestDownload(KssUploadRemote kssuploadremote)
	    {
	        // Only uploads pass through this requestor.
	        throw new UnsupportedOperationException();
	    }

	    public IKssUploadRequestResult requestUpload(File file, KssUploadRemote kssuploadremote, UploadFileInfo uploadfileinfo)
	        throws KscException
	    {
	        // Reuses the KSS data returned by requestCreateFile, so this requires upload data to
	        // be set, which doCurrentStep ensures before kssUpload runs.
	        JSONObject data = task.getWorkItem().getFileUploadData().getKssFileUploadData().getData();
	        try
	        {
	            // The "stat" field is set to "OK" on that data before it is serialized for
	            // UploadRequestResult.create.
	            data.put("stat", "OK");
	        }
	        catch (JSONException e) { }
	        return UploadRequestResult.create(data.toString());
	    }

	    KssUploadRequestor(CreateFileTask task)
	    {
	        this.task = task;
	    }
	}
}

/*
 * Wraps a per-account, per-namespace cloud file store's HTTP API. Each public method builds an
 * endpoint URL from the account id and namespace and fills a sorted parameter map. It sends the
 * map through getFromXiaomi or postToXiaomi and passes the JSON body to
 * WebServiceResult.parseResult, whose anonymous parser turns the error code and value object into
 * one of the nested result holders. Uploading is two calls in order: requestCreateFile, then
 * commitFile with an upload id, unless the create response has no upload_id and already carries
 * the file info. Error code 50010 in create, commit and download yields RetryData, whose delay a
 * caller can wait before calling again with a retry count.
 */
package com.xiaomi.xmsf.storage.webservice;

import android.text.TextUtils;

import com.xiaomi.xmsf.common.WebServiceResult;
import com.xiaomi.xmsf.storage.KssFileBlockInfos;
import com.xiaomi.xmsf.storage.KssFileCommitData;
import com.xiaomi.xmsf.storage.MiCloudFileDownloadData;
import com.xiaomi.xmsf.storage.MiCloudFileUploadData;
import com.xiaomi.xmsf.storage.MiCloudItemInfo;
import com.xiaomi.xmsf.storage.MiCloudQuota;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import miuipub.net.ExtendedAuthToken;
import miuipub.net.SecureRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MiCloudFileSystemService {

    /**
     * Set once in the constructor and shared by every request: it goes into each URL path, into
     * the userId parameter, into SecureRequest, and into every MiCloudItemInfo built here.
     */
    String mMiAccountId;
    String mNameSpace;
    private ExtendedAuthToken mAuthToken;

    public MiCloudFileSystemService(String miAccountId, ExtendedAuthToken authToken, String nameSpace) {
        mMiAccountId = miAccountId;
        mAuthToken = authToken;
        mNameSpace = nameSpace;
    }

    /**
     * dirId goes to the server as parent_id, while dirPath is never sent; it is only handed to
     * MiCloudItemInfo when the response already describes the stored file.
     */
    public WebServiceResult requestCreateFile(final String dirId,
                                              final String dirPath,
                                              String fileName, String sha1,
                                              int nRetry,
                                              KssFileBlockInfos blockInfos) {
        String uri = String.format("https://sfsapi.storage.example/mic/sfs/v2/user/%s/ns/%s/file", mMiAccountId, mNameSpace);
        // TreeMap keeps the parameter keys in sorted order when the map reaches SecureRequest.
        Map params = new TreeMap();

        params.put("parent_id", dirId);
        params.put("name", fileName);
        params.put("sha1", sha1);
        // The block list travels as the string form of getData(), so blockInfos must be non-null;
        // a null here throws before any request is made.
        params.put("data", blockInfos.getData().toString());

        return WebServiceResult.parseResult(postToXiaomi(uri, params, nRetry), new WebServiceResult.ValueParser(false) {
            @Override
            public FileCreationRequestResult parseValue(JSONObject resultObject, int errCode, JSONObject valueObject) throws JSONException {
                FileCreationRequestResult result = new FileCreationRequestResult();
                if (errCode == 0) {
                    // The presence of upload_id decides the case. A value with upload_id gives
                    // mFileUploaded false and an MiCloudFileUploadData for the commit step. A
                    // value without it gives mFileUploaded true, and its "info" object becomes the
                    // file info under dirPath.
                    result.mFileUploaded = !valueObject.has("upload_id");
                    if (!result.mFileUploaded) {
                        result.mUpload = new MiCloudFileUploadData(valueObject);
                        result.mFileInfo = null;
                    } else {
                        result.mUpload = null;
                        result.mFileInfo = new MiCloudItemInfo(mMiAccountId, mNameSpace, dirPath, valueObject.getJSONObject("info"));
                    }
                    result.mRetry = null;
                } else {
                    result.mFileUploaded = false;
                    result.mUpload = null;
                    result.mFileInfo = null;
                    // Only 50010 carries retry data; any other nonzero code leaves all three
                    // payload fields null and mRetry null, so callers cannot tell those failures
                    // apart from this holder alone.
                    if (errCode == 50010) {
                        result.mRetry = new RetryData(valueObject);
                    } else {
                        result.mRetry = null;
                    }
                }
                return result;
            }
        });
    }

    public WebServiceResult commitFile(final String uploadId,
                                       final String dirPath,
                                       int nRetry,
                                       KssFileCommitData commitData) {
        // The commit goes to the storage sub-resource of the file endpoint and sends only the
        // upload id and the commit data, not a file name or parent.
        String uri = String.format("https://sfsapi.storage.example/mic/sfs/v2/user/%s/ns/%s/file/storage", mMiAccountId, mNameSpace);
        Map params = new TreeMap();

        params.put("upload_id", uploadId);
        params.put("data", commitData.getData().toString());

        return WebServiceResult.parseResult(postToXiaomi(uri, params, nRetry), new WebServiceResult.ValueParser(false) {
            @Override
            public FileCommitResult parseValue(JSONObject resultObject, int errCode, JSONObject valueObject) throws JSONException {
                FileCommitResult result = new FileCommitResult();
                if (errCode == 0) {
                    result.mRetry = null;
                    // getJSONObject throws JSONException when a success response lacks "info", and
                    // parseValue declares that exception rather than catching it.
                    result.mFileInfo = new MiCloudItemInfo(mMiAccountId, mNameSpace, dirPath, valueObject.getJSONObject("info"));
                } else if (errCode == 50010) {
                    result.mRetry = new RetryData(valueObject);
                    result.mFileInfo = null;
                } else {
                    result.mRetry = null;
                    result.mFileInfo = null;
                }
                return result;
            }
        });
    }

    public WebServiceResult requestDownloadFile(String fileId, int nRetry) {
        // fileId is placed both in the URL path and in the fileId query parameter.
        String uri = String.format("https://sfsapi.storage.example/mic/sfs/v2/user/%s/ns/%s/file/%s/storage",
                mMiAccountId, mNameSpace, fileId);
        Map params = new TreeMap();

        params.put("fileId", fileId);
        return WebServiceResult.parseResult(getFromXiaomi(uri, params, nRetry), new WebServiceResult.ValueParser(false) {
            @Override
            public FileDownloadRequestResult parseValue(JSONObject resultObject, int errCode, JSONObject valueObject) {
                FileDownloadRequestResult ret = new FileDownloadRequestResult();
                if (errCode == 0) {
                    ret.mDownload = new MiCloudFileDownloadData(valueObject);
                    ret.mRetry = null;
                } else {
                    ret.mDownload = null;
                    // Download follows the same 50010 retry rule as create and commit, and returns
                    // null mDownload on every failure.
                    if (errCode == 50010)
                    {
                        ret.mRetry = new RetryData(valueObject);
                    } else {
                        ret.mRetry = null;
                    }
                }
                return ret;
            }
        });
    }

    public WebServiceResult batchDeleteFiles(List<String> fileIds, boolean permanent) {
        String uri = String.format("https://sfsapi.storage.example/mic/sfs/v2/user/%s/ns/%s/file/batchdelete", mMiAccountId, mNameSpace);
        Map params = new TreeMap();
        // Ids are comma-joined, so ["a","b"] becomes "a,b" and an empty list sends an empty
        // string; nRetry -1 means no retry parameter is added.
        params.put("file_ids", TextUtils.join(",", fileIds));
        params.put("permanent", Boolean.toString(permanent));

        // The null parser is used because the caller only needs the error status, not a value.
        return WebServiceResult.parseResult(postToXiaomi(uri, params, -1), WebServiceResult.mNullParser);
    }

    public WebServiceResult listItems(final String dirId, final String dirPath, int offset, int count) {
        String uri = String.format("https://sfsapi.storage.example/mic/sfs/v2/user/%s/ns/%s/dir/%s/list", mMiAccountId, mNameSpace, dirId);
        Map params = new TreeMap();
        params.put("dirId", dirId);
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(count));

        // offset and count page through the directory. For example, offset 100 and count 50 send
        // limit=50, asking for the next page after 100 items.
        return WebServiceResult.parseResult(getFromXiaomi(uri, params, -1), new WebServiceResult.ValueParser(false) {
            @Override
            public ListItemsResult parseValue(JSONObject resultObject, int errCode, JSONObject valueObject) throws JSONException {
                ListItemsResult ret = new ListItemsResult();
                if (errCode == 0) {
                    ret.mItems = MiCloudItemInfo.createFromJSONArray(mMiAccountId, mNameSpace, dirPath, valueObject.optJSONArray("list"));
                } else {
                    // On failure the list is empty rather than null, so callers can iterate mItems
                    // without a null check.
                    ret.mItems = new ArrayList();
                }
                return ret;
            }
        });
    }


    public WebServiceResult queryItemInfo(final String itemPath) {
        String uri = String.format("https://sfsapi.storage.example/mic/sfs/v2/user/%s/ns/%s/info", mMiAccountId, mNameSpace);
        Map params = new TreeMap();
        params.put("path", itemPath);

        return WebServiceResult.parseResult(postToXiaomi(uri, params, -1), new WebServiceResult.ValueParser(false) {
            @Override
            public ItemInfoQueryResult parseValue(JSONObject resultObject, int errCode, JSONObject valueObject) throws JSONException {
                ItemInfoQueryResult ret = new ItemInfoQueryResult();
                if (errCode == 0) {
                    // The parent directory comes from the path itself, so "/a/b.txt" gives "/a"; a
                    // path with no separator gives a null parent.
                    ret.mItemInfo = new MiCloudItemInfo(mMiAccountId, mNameSpace, new File(itemPath).getParent(), valueObject.getJSONObject("info"));
                } else {
                    ret.mItemInfo = null;
                }
                return ret;
            }
        });
    }

    /**
     * Sends no parameters of its own; only userId and ns are added by getFromXiaomi.
     */
    public WebServiceResult queryQuota() {
        String uri = String.format("https://sfsapi.storage.example/mic/sfs/v2/user/%s/ns/%s/quota", mMiAccountId, mNameSpace);
        Map params = new TreeMap();
        return WebServiceResult.parseResult(getFromXiaomi(uri, params, -1), new WebServiceResult.ValueParser(false) {
            @Override
            public QuotaQueryResult parseValue(JSONObject resultObject, int errCode, JSONObject valueObject) {
                QuotaQueryResult ret = new QuotaQueryResult();
                if (errCode == 0) {
                    ret.mQuota = new MiCloudQuota(valueObject);
                } else {
                    ret.mQuota = null;
                }
                return ret;
            }
        });
    }

    public WebServiceResult createDirectory(final String path) {
        String uri = String.format("https://sfsapi.storage.example/mic/sfs/v2/user/%s/ns/%s/dir", mMiAccountId, mNameSpace);
        Map params = new TreeMap();
        // Recursive creation is always requested; the result holds info for the directory named by
        // path, with its parent taken from that same path.
        params.put("recursive", "true");
        params.put("path", path);

        return WebServiceResult.parseResult(postToXiaomi(uri, params, -1), new WebServiceResult.ValueParser(false) {
            @Override
            public CreateDirectoryResult parseValue(JSONObject resultObject, int errCode, JSONObject valueObject) throws JSONException {
                CreateDirectoryResult ret = new CreateDirectoryResult();
                if (errCode == 0) {
                    ret.mItemInfo = new MiCloudItemInfo(mMiAccountId, mNameSpace, new File(path).getParent(), valueObject.getJSONObject("info"));
                } else {
                    ret.mItemInfo = null;
                }
                return ret;
            }
        });
    }

    /**
     * Adds userId and ns into the caller's map itself, so the map passed in is changed. retry is
     * added only when nRetry is above zero, so 0 and -1 both omit it, while 2 sends retry=2.
     */
    private JSONObject getFromXiaomi(String url, Map params, int nRetry) {
        if (params == null) {
            params = new TreeMap();
        }
        params.put("userId", mMiAccountId);
        params.put("ns", mNameSpace);
        if (nRetry > 0) {
            params.put("retry", Integer.toString(nRetry));
        }
        return SecureRequest.getAsJSON(url, params, mMiAccountId, mAuthToken, null, true).getBody();
    }

    /**
     * Must stay in step with getFromXiaomi, since both add the same common parameters; only the
     * HTTP method differs.
     */
    private JSONObject postToXiaomi(String url, Map params, int nRetry) {
        if (params == null) {
            params = new TreeMap();
        }
        params.put("userId", mMiAccountId);
        params.put("ns", mNameSpace);
        if (nRetry > 0) {
            params.put("retry", Integer.toString(nRetry));
        }
        return SecureRequest.postAsJSON(url, params, mMiAccountId, mAuthToken, null, true).getBody();
    }

    public static class CreateDirectoryResult {
        public MiCloudItemInfo mItemInfo;
    }

    public static class FileCommitResult {
        public RetryData mRetry;
        public MiCloudItemInfo mFileInfo;
    }

    public static class FileCreationRequestResult {
        public RetryData mRetry;
        public boolean mFileUploaded; //when it is already uploaded, mFileInfo will be non-null
        public MiCloudFileUploadData mUpload;
        public MiCloudItemInfo mFileInfo;
    }

    public static class FileDownloadRequestResult {
        public RetryData mRetry;
        public MiCloudFileDownloadData mDownload;
    }

    public static class ItemInfoQueryResult {
        public MiCloudItemInfo mItemInfo;
    }

    public static class ListItemsResult {
        /**
         * Raw list whose elements are whatever MiCloudItemInfo.createFromJSONArray returns.
         */
        public ArrayList mItems;
    }

    public static class QuotaQueryResult {
        public MiCloudQuota mQuota;
    }

    /**
     * Holds the server's retry hint for a 50010 response.
     */
    public static class RetryData {
        private JSONObject mJSONObject;
        /**
         * Ten seconds is used whenever the response gives no usable retryAfter.
         */
        private long mDelayedSecondsForRetry = 10;

        public RetryData(JSONObject keyValue) {
            mJSONObject = keyValue;
            try {
                // A missing or non-numeric retryAfter throws JSONException, which is swallowed so
                // the default stays. For example, {"retryAfter":30} gives 30 and {} gives 10.
                mDelayedSecondsForRetry = mJSONObject.getLong("retryAfter");
            } catch (JSONException ex) {
            }
        }

        public long getDelayedSecondsForRetry() {
            return mDelayedSecondsForRetry;
        }
    }
}

/*
 * A plain data holder that extends the store item info with a task's id, name, type, status,
 * count, read time, URLs and award text.
 */
package com.evlerio.reader.common.webservices.evlerio;

public class DkTaskInfo
        extends DkStoreItemInfo {
    public String mAward;
    public String mClaimUrl;
    public int mCount;
    public String mIconUrl;
    public String mName;
    public long mReadTime;
    public int mStatus;
    public String mTaskId;
    public int mType;
    public String mUrl;
}

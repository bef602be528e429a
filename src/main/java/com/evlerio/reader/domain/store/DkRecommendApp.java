/*
 * Presents a recommended-app record as a store book, so it can sit in the same lists as books.
 * Each getter returns one field of the wrapped info, and the download link comes from the app URL
 * field.
 */
package com.evlerio.reader.domain.store;

import com.evlerio.reader.common.webservices.evlerio.DkRecommendAppInfo;

public class DkRecommendApp extends DkStoreAbsBook {
    private final DkRecommendAppInfo mAppInfo;

    public DkRecommendApp(DkRecommendAppInfo appInfo) {
        this.mAppInfo = appInfo;
    }

    public String getDownloadUri() {
        return this.mAppInfo.mAppItuneUrl;
    }

    @Override
    public String getBookUuid() {
        return this.mAppInfo.mBookUuid;
    }

    @Override
    public String getTitle() {
        return this.mAppInfo.mTitle;
    }

    @Override
    public String getCoverUri() {
        return this.mAppInfo.mCoverUri;
    }

    @Override
    public String getDescription() {
        return this.mAppInfo.mAppDescription;
    }

    @Override
    public String getNameLine() {
        // Apps have no name line, so callers always get null here.
        return null;
    }
}

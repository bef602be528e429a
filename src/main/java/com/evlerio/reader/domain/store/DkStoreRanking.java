/*
 * Holds one store ranking entry: its display name, icon id, ranking type and large-page flag. All
 * are public fields set once by the constructor.
 */
package com.evlerio.reader.domain.store;

import com.evlerio.reader.common.webservices.evlerio.RankingType;

public class DkStoreRanking extends DkStoreItem {
    public int mIcon;
    public boolean mLargePage;
    public String mRankIngName;
    public RankingType mType;

    public DkStoreRanking(String name, int iconId, RankingType type, boolean isLargePage) {
        this.mRankIngName = name;
        this.mIcon = iconId;
        this.mType = type;
        this.mLargePage = isLargePage;
    }
}

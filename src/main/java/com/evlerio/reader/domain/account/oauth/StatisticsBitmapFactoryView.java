/*
 * A FrameLayout built only for offscreen rendering. Its constructor inflates the statistics layout
 * into itself, then sets the title to the account's display alias, binds the statistics block
 * through StatisticsDataBinder and sets the avatar from the profile's account. When construction
 * returns, the view is filled and ready for BitmapFactory to measure and draw.
 */
package com.evlerio.reader.domain.account.oauth;

import android.content.Context;
import android.widget.FrameLayout;

import com.evlerio.resources.Ids;
import com.evlerio.resources.Layouts;
import com.evlerio.reader.ui.general.AvatarView;
import com.evlerio.reader.ui.general.DkLabelView;
import com.evlerio.reader.ui.personal.PersonalProfile;
import com.evlerio.reader.ui.personal.StatisticsDataBinder;

public class StatisticsBitmapFactoryView extends FrameLayout {
    public StatisticsBitmapFactoryView(Context context, PersonalProfile profile) {
        super(context);
        inflate(getContext(), Layouts.personal__statistics_bitmap_factory_view, this);
        ((DkLabelView) findViewById(Ids.personal__statistics_bitmap_factory_view__title)).setText(profile.getAccount().getAliasForDisplay());
        StatisticsDataBinder.bind(context, profile, findViewById(Ids.personal__statistics_bitmap_factory_view__statistics_data), false, null);
        ((AvatarView) findViewById(Ids.personal__statistics_bitmap_factory_view__avatar)).setUser(profile.getAccount());
    }
}

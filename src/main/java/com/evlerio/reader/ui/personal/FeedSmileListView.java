/*
 * Lays out a horizontal row: a count label with an icon, sized to its content, and a
 * SmileUserListView that takes the remaining width. The constructor builds both children in code
 * and starts them at a count of 0 and an empty user array. Each setter then forwards its value to
 * the matching child.
 */
package com.evlerio.reader.ui.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evlerio.PersonalRes;
import com.evlerio.reader.domain.account.User;
import com.evlerio.reader.ui.general.DimenUtils;
import com.evlerio.reader.ui.general.DkNumView;

public class FeedSmileListView extends LinearLayout {
    private final DkNumView countView;
    private final SmileUserListView userListView;

    public FeedSmileListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.LEFT | Gravity.CENTER);
        countView = new DkNumView(getContext(), null);
        countView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(PersonalRes.drawable.personal__feed_smile_list_view__icon), null, null, null);
        countView.setCompoundDrawablePadding(DimenUtils.dipToPixel(getContext(), 12.0f));
        // Given in dp, so this size does not follow the user's font scale.
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21.0f);
        countView.setTextColor(getResources().getColor(PersonalRes.color.general__shared__888888));
        countView.setGravity(Gravity.CENTER);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        userListView = new SmileUserListView(this, context);
        // Width 0 with weight 1 lets this child fill whatever width the count label leaves.
        addView(userListView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        setSmileUserCount(0);
        setSmileUsers(new User[0]);
    }

    public void setOnClickUserListener(UserClickListener userClickListener) {
        userListView.setUserClickListener(userClickListener);
    }

    public void setSmileUserCount(int count) {
        // The number is not capped here, so 150 prints as "150".
        countView.setText("" + count);
    }

    public void setSmileUsers(User[] users) {
        userListView.setUsers(users);
    }
}

package com.evlerio.reader.ui.personal;

public enum IPersonalHomeView$FeedsTabType {
    UserInvolvedComments,
    UserFeeds,
    SquareFeeds
}

package com.evlerio.reader.domain.cloud;

import android.text.TextUtils;

/**
 * Local tasks are finished by a UI action rather than by reading time. mId is matched against the
 * cloud id of a task.
 */
enum DkUserTaskManager$DkLocalTaskId {
    NAVIGATION("1000"),
    BOOKMARK("1001"),
    CHANGE_BACKGROUND("1002"),
    NIGHT_MODE("1003"),
    ADD_LOCAL_BOOK("1004"),
    ADD_BOOK_COMMENT("1005"),
    CHANGE_COMMENT_COLOR("1006"),
    LIST("1007"),
    SHARE_BOOK("1013");
    
    String mId;

    private DkUserTaskManager$DkLocalTaskId(String str) {
        this.mId = str;
    }

    static DkUserTaskManager$DkLocalTaskId value(String str) {
        for (DkUserTaskManager$DkLocalTaskId dkLocalTaskId : values()) {
            if (TextUtils.equals(dkLocalTaskId.mId, str)) {
                return dkLocalTaskId;
            }
        }
        // Unlike findLocalTaskId, an unknown id throws instead of returning null.
        throw new RuntimeException("no such key");
    }
}

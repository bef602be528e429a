/*
 * Storage for work items: query all, add, update or remove one, or clear everything.
 */
package com.xiaomi.xmsf.common;

import java.util.Collection;

public interface IAsyncWorkPersistent {
    Collection queryItems();

    void addItem(AsyncWorkItem workItem);

    void updateItem(AsyncWorkItem workItem);

    void removeItem(AsyncWorkItem workItem);

    void clearItems();
}

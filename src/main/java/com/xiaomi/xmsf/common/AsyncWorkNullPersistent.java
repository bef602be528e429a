/*
 * Storage for async work items that keeps nothing: the mutators are no-ops.
 */
package com.xiaomi.xmsf.common;

import java.util.ArrayList;

public class AsyncWorkNullPersistent implements IAsyncWorkPersistent {

    @Override
    public ArrayList queryItems()
    {
        // Each call returns a new empty list.
        return new ArrayList();
    }

    @Override
    public void addItem(AsyncWorkItem item)
    {

    }

    @Override
    public void updateItem(AsyncWorkItem item)
    {

    }

    @Override
    public void removeItem(AsyncWorkItem item)
    {

    }

    @Override
    public void clearItems()
    {

    }
}

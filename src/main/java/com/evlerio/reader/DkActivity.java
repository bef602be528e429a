package com.evlerio.reader;

import com.evlerio.core.app.ManagedContext;

/**
 * Base of the reader's activities.
 */
public abstract class DkActivity extends ManagedContext {
}

package com.evlerio.reader;

/**
 * A phone (non-HD) application on the app's own DkReader base, first installed at the version
 * from which the search toolbar is offered.
 */
public class TestReaderApp extends DkReader {
    @Override
    public void onCreate() {
        // Written with commit() before super.onCreate(), so start-up reads this first version.
        getSharedPreferences("env", MODE_PRIVATE).edit().putLong("first_version_code", 586190319L).commit();
        super.onCreate();
    }
}

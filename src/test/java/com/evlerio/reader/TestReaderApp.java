package com.evlerio.reader;

/** A phone (non-HD) application on the app's own DkReader base. */
public class TestReaderApp extends DkReader {
}

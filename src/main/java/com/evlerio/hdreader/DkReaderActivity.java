/*
 * Reader activity for the HD package, inheriting all behavior unchanged from the shared reader
 * activity.
 */
package com.evlerio.hdreader;

public class DkReaderActivity extends com.evlerio.reader.DkReaderActivity {

}

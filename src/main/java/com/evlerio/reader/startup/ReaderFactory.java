/*
 * Picks the startup reader handler, FreshInstallReader on a fresh install and otherwise
 * ExistingReader, and gives both the same settings.
 */
package com.evlerio.reader.startup;

import com.evlerio.reader.ReaderEnv;
import com.evlerio.reader.config.ReaderSettings;

public class ReaderFactory {
    public ReaderHandler create(ReaderEnv readerEnv, ReaderSettings readerSettings) {
        if (readerEnv.isFreshInstall()) {
            return new FreshInstallReader(readerSettings);
        } else {
            return new ExistingReader(readerSettings);
        }
    }
}

package com.evlerio.reader;

import java.io.File;
import java.io.FilenameFilter;

// Accepts chapter files of a bundled serial book
final class DkInitiator$4 implements FilenameFilter {
    @Override
    public boolean accept(File dir, String filename) {
        // Any name containing ".ch" anywhere is accepted, not only as a suffix.
        return filename.contains(".ch");
    }
}

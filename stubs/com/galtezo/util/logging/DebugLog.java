package com.galtezo.util.logging;

import com.galtezo.ffs.util.FFSDebug;

import java.util.logging.Level;

/** Stand-in for the host's debug log: warnings and worse go to the info level of FFSDebug. */
public class DebugLog {
    public static void log(Level level, String msg) {
        FFSDebug.log(msg, level.intValue() >= Level.WARNING.intValue() ? 0 : 6);
    }
}

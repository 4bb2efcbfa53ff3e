package com.galtezo.ffs.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Stand-in for the host's debug log: levels 0 and 1 are logged at info, the rest at debug. */
public class FFSDebug {
    private static final Logger LOG = LoggerFactory.getLogger("FFSDebug");

    public static void log(String msg) {
        log(msg, 6);
    }

    public static void log(String msg, int level) {
        if (level <= 1) {
            LOG.info(msg);
        } else {
            LOG.debug(msg);
        }
    }

    public static void log(String part1, String part2, int level) {
        log(part1 + part2, level);
    }

    public static void log(String part1, String part2, String part3, int level) {
        log(part1 + part2 + part3, level);
    }

    public static void log(Throwable t, String msg) {
        log(t, msg, 0);
    }

    public static void log(Throwable t, String msg, int level) {
        log(msg + ": " + stackTrace(t), level);
    }

    public static void log(String msg, Throwable t) {
        log(t, msg, 0);
    }

    public static String stackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public static void log(String part1, String part2, String part3, String part4, int level) {
        log(part1 + part2 + part3 + part4, level);
    }

    /** A java.util.logging level: SEVERE and WARNING are logged at info, the rest at debug. */
    public static void log(java.util.logging.Level level, String msg, Throwable t) {
        log(msg + ": " + stackTrace(t), level.intValue() >= java.util.logging.Level.WARNING.intValue() ? 0 : 6);
    }
}

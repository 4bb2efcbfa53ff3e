package com.galtezo.util.logging;

/** Stand-in for the host's performance log: does nothing. */
public class PerfLog {
    public static void startLog(String method, long start, int uniqueIndex, boolean flag) {
    }

    public static void stopLog(String method, long start, int uniqueIndex, boolean flag1, boolean flag2) {
    }
}

package com.sap.banking.common.interceptors;

import com.galtezo.util.logging.PerfLogContext;

/** Stand-in for the host's performance logging helper: does nothing and hands the index back. */
public class PerfLoggerUtil {
    public static int populatePerfLogContext(String method, PerfLogContext context, int uniqueIndex, Object extra1,
            Object extra2) {
        return uniqueIndex;
    }

    public static void doPerformanceLogging(String method, long start, boolean flag) {
    }

    public static int startPerfLoggingAndGetUniqueIndex(String method, long start) {
        return 1;
    }

    public static void stopPerfLogging(String method, long start, int uniqueIndex) {
    }
}

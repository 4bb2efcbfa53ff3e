package com.galtezo.util;

import com.galtezo.util.logging.PerfLogContext;

/** Stand-in for the host's thread context: one performance log context per thread. */
public class ThreadContext {
    private static final ThreadLocal<PerfLogContext> PERF = ThreadLocal.withInitial(PerfLogContext::new);

    public static PerfLogContext getPerfLogContext() {
        return PERF.get();
    }
}

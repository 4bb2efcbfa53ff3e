package com.galtezo.util.logging;

/** Stand-in for the host's per-thread performance log context: holds nothing. */
public class PerfLogContext {
}

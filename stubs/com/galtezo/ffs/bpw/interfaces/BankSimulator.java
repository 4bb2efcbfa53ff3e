package com.galtezo.ffs.bpw.interfaces;

/** Stand-in for the host's interface of the plug-in's bank simulator connection. */
public interface BankSimulator {
    boolean initialized();

    IntraTrnRslt processTrans(IntraTrnInfo info, int transType);
}

package com.galtezo.ffs.bpw.interfaces;

/** Stand-in for the host's marker of transactions that get a reconciliation id. */
public interface Reconcilable {
}

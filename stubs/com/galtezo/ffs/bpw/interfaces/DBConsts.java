package com.galtezo.ffs.bpw.interfaces;

/**
 * Stand-in for the host's DBConsts: the host's database constants. The plug-in only implements
 * it and reads none of its constants, so it declares none.
 */
public interface DBConsts {
}

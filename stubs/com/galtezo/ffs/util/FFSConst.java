package com.galtezo.ffs.util;

/**
 * Stand-in for the host's FFSConst: the host's general constants. The plug-in only implements it
 * and reads none of its constants, so it declares none.
 */
public interface FFSConst {
}

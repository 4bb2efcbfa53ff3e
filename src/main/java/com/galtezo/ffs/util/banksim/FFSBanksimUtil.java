/*
 * Adds a fixed banksim tag to log and warning messages and passes them to FFSDebug; both init
 * methods have empty bodies.
 */
package com.galtezo.ffs.util.banksim;

import com.galtezo.ffs.util.FFSDebug;

public class FFSBanksimUtil 
{
    /**
     * The leading space matters for warnings: warning("x") logs "WARNING!  * Banksim: x" with two
     * spaces.
     */
    private static final String HEAD = " * Banksim: ";
    private static final int DEF_POOLSIZE = 10;

    public static void initBanksim() throws Exception
    {
    }

    public static void initBanksim(String propFile) throws Exception
    {
    }

    public static void log(String message) 
    {
        FFSDebug.log(HEAD + message);
    }
    
    /**
     * Passes the throwable through unchanged; only the message gets the tag.
     */
    public static void log(Throwable e, String message) 
    {
        FFSDebug.log(e, HEAD + message);
    }

    public static void warning(String msg) 
    {
        FFSDebug.log("WARNING! " + HEAD + msg);
    }
}
